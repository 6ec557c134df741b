/*
 * Shows a list of user contacts as rows with avatar, name and an editable note, and handles each
 * row's actions. setList swaps in the backing list, and onBindViewHolder fills a row from one
 * UserContact. The same bind attaches listeners that open the profile through the callback, delete
 * the contact after a confirmation dialog, or save an edited note. Service calls run on a new
 * thread and update views on the main thread. The delete path removes the item from the same list
 * that setList supplied and notifies only that row.
 */
package com.velrato.yammypremium.adapters.activity_line

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.PopupDialogBase
import com.velrato.yammypremium.models.UserContact
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.getTranlited

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * When profileCallback is null, tapping the avatar or name does nothing.
 */
class MyContactsAdapter(private val apiChanger: APIChanger,
                        private val profileCallback: ((userId: Long) -> Unit)? = null) : RecyclerView.Adapter<MyContactsAdapter.MyViewHolder>() {

    /**
     * Holds the caller's list by reference, not a copy, so deleting a contact also shrinks the
     * caller's list.
     */
    private var list: MutableList<UserContact> = mutableListOf()

    /**
     * Shared by all rows and reloaded on every bind, so it always holds the animation loaded last.
     */
    private var move: Animation? = null

    fun setList(list: MutableList<UserContact>) {
        this.list = list
        // Rebinds every visible row, because the adapter cannot tell which items changed.
        notifyDataSetChanged()
    }

    // region ---ViewHolder---
    /**
     * Cache all the views for a list item in a ViewHolder,
     * so that they don't need to be 'findViewById'ed every time a list item is shown.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var edit: FrameLayout = view.findViewById(R.id.edit)
        var delete: FrameLayout = view.findViewById(R.id.delete)
        var confirm: FrameLayout = view.findViewById(R.id.confirm)
        var userImg: ImageView = view.findViewById(R.id.userImg)
        var note: TextView = view.findViewById(R.id.note)
        var userName: TextView = view.findViewById(R.id.userName)
        var imgAnim: ImageView = view.findViewById(R.id.img_anim)
        /**
         * The row's root view, the same object as itemView.
         */
        var item: View = view
    }
    // endregion

    // region ---Methods to override---
    // region -Overrides-
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val contactView = LayoutInflater.from(parent.context).inflate(R.layout.item_for_contact, parent, false)
        return MyViewHolder(contactView)
    }
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        //Init components
        val user = list[position]
        val currentApi = apiChanger.currentApi
        val fontNormal = App.fontNormal
        val fontBold = App.fontBold
        // Both services come from the application Kodein on each bind, not once per adapter.
        val loginService = LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value
        val yammyService = LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<YammyService>().value
        val imm = holder.item.context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // DiskCacheStrategy.ALL caches both the original and the resized image on disk.
        val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        move = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.heart_pulse)

        // Recycled rows can keep the confirm button from another item, so the default edit state
        // is restored while no input method is active.
        if(!imm.isActive) {
            holder.confirm.visibility = View.GONE
            holder.edit.visibility = View.VISIBLE
        }
        // contactUser must be non-null; if it is null, binding throws here.
        if (user.contactUser!!.hasPrivateProfile)
            holder.imgAnim.visibility = View.VISIBLE
        else {
            // A row reused from a private-profile contact may still be pulsing, so its animation
            // and transient state are cleared before hiding it.
            holder.imgAnim.clearAnimation()
            holder.imgAnim.setHasTransientState(false)
            holder.imgAnim.visibility = View.GONE
        }

        // The pulse runs only when both private flags are true. Transient state keeps RecyclerView
        // from recycling the view while it animates.
        if (user.contactUser?.hasPrivateProfilePrivatePreferences!!) {
            if (user.contactUser!!.hasPrivateProfile) {
                holder.imgAnim.visibility = View.VISIBLE
                holder.imgAnim.setHasTransientState(true)
                holder.imgAnim.startAnimation(move)
            }
        }


        //Avatar setup
        if (user.contactUser?.primaryPhoto?.url != null) {
            // The URL is the API base, then the photo path, then the literal 200, then the token
            // as a query. For example, base B, path p/ and token T give Bp/200?Token=T.
            user.contactUser?.primaryPhoto!!.url?.let {
                Glide.with(holder.itemView.context)
                        .load(currentApi + it + 200 + "?Token=${loginService.accessToken}")
                        .apply(requestOptions)
                        .into(holder.userImg)
            }
        } else {
            // Loading the placeholder into the view also replaces an avatar left over from a
            // recycled row.
            Glide.with(holder.itemView.context)
                    .load(R.drawable.placeholder_avatar)
                    .into(holder.userImg)
        }

        //Note and username setup
        if (user.note != null) {
            holder.note.text = user.note
        } else
            holder.note.text = ""

        // firstName must be non-null, or binding throws.
        holder.userName.text = getTranlited(user.contactUser!!.firstName!!)
        holder.userName.typeface = fontBold
        holder.note.typeface = fontNormal

        //Delete contact
        holder.delete.setOnClickListener {
            // A new dialog is built on each tap, and setCancelable lets back or an outside tap
            // close it without removing anything.
            val build = PopupDialogBase(holder.itemView.context, "dialog_with_action")
            build.requestWindowFeature(Window.FEATURE_NO_TITLE)
            build.setCancelable(true)
            build.setContentView(R.layout.dialog_with_action)

            build.window?.setBackgroundDrawableResource(android.R.color.transparent)
            build.window?.setDimAmount(0.2f)
            build.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            //Title text
            val title = build.findViewById(R.id.title) as TextView
            title.typeface = fontNormal
            title.text = holder.itemView.context!!.getString(R.string.remove_user_really)

            //Options
            val txtLink = build.findViewById(R.id.firstButtonText) as TextView
            txtLink.typeface = fontNormal
            txtLink.text = holder.itemView.context!!.getString(R.string.cancel_action)

            val txtSendMessage = build.findViewById(R.id.secondButtonText) as TextView
            txtSendMessage.typeface = fontNormal
            txtSendMessage.text = holder.itemView.context!!.getString(R.string.remove)

            //Listeners
            txtLink.setOnClickListener {
                build.dismiss()
            }
            txtSendMessage.setOnClickListener {
                build.dismiss()
                // The dialog closes before the request is sent. On failure the error is only
                // logged and the row stays.
                yammyService.removeFromContactListObservable(0, user.contactUserId)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { _ ->
                                    val position = list.indexOf(user)
                                    list.remove(user)
                                    if (position >= 0) {
                                        notifyItemRemoved(position)
                                    }
                                },
                                { err ->
                                    Log.d(this.javaClass.name, "Can't removeFromContactListObservable${err.message}")
                                }
                        )

            }

            //Dialog show
            build.show()
        }

        // открытие профиля другого пользователя
        holder.userImg.setOnClickListener {
                profileCallback?.invoke(user.contactUserId)
        }
        holder.userName.setOnClickListener {
            profileCallback?.invoke(user.contactUserId)
        }

        // A rebind during editing keeps the confirm button while the note still has focus.
        if(holder.note.hasFocus()){
            holder.confirm.visibility = View.VISIBLE
            holder.edit.visibility = View.GONE
        }

        //Edit note
        holder.edit.setOnClickListener {
            // The note becomes focusable only while editing, so a normal tap on it does not bring
            // up the keyboard.
            holder.note.isFocusableInTouchMode = true
            holder.note.requestFocus()
            imm.showSoftInput(holder.note, InputMethodManager.SHOW_IMPLICIT)
            holder.confirm.visibility = View.VISIBLE
            holder.edit.visibility = View.GONE
        }

        //Confirm new note
        holder.confirm.setOnClickListener {
            // Surrounding whitespace is trimmed before saving. The note is keyed by the contact
            // record's id, not by contactUserId.
            val noteEdit = holder.note.text.trim().toString()

            yammyService.updateNoteOfContactObservable(user.id, noteEdit)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            {

                                // Edit mode ends only on success. On error the keyboard, focus and
                                // confirm button stay as they are.
                                holder.note.text = noteEdit

                                holder.confirm.visibility = View.GONE
                                holder.edit.visibility = View.VISIBLE
                                imm.hideSoftInputFromWindow(holder.note.windowToken, 0)
                                holder.note.isFocusableInTouchMode = false
                                holder.note.clearFocus()
                            },
                            { err ->
                                Log.d(this.javaClass.name, "Can't updateNoteOfContactObservable${err.message}")
                            }
                    )

        }


    }

    /**
     * Reads the current list size, which drops by one after each successful delete.
     */
    override fun getItemCount(): Int =  list.size

    // endregion

    // endregion

}
