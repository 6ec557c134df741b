/*
 * Shows the chat list as rows in a RecyclerView, followed by one progress row after the last chat.
 * setList and insertList change the backing list and send the matching notify calls, and
 * setLoading shows or hides the progress row. Binding a chat row fills in its text, date, unread
 * count, avatar and send status, and blurs the preview when needed. A tap marks the chat as seen,
 * saves the list to Prefs and calls the callback. A long press asks for confirmation, then deletes
 * the chat on the server; on success it clears the cached data, removes the row, logs an analytics
 * event and tells deleteListener.
 */
package com.velrato.yammypremium.adapters

import android.graphics.BlurMaskFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.amplitude.api.Amplitude
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.PopupDialogBase
import com.velrato.yammypremium.fragments.chat.ChatFragment
import com.velrato.yammypremium.models.ChatNewAll
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.APIChanger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat

// Chat list
class NewChatsAdapter(
    private val callback: ((Long, Long, Boolean) -> Unit)? = null,
    private val longcallback: ((Long, Int, String) -> Unit)? = null,
    val deleteListener: ChatFragment.ChatDeleteListener?,
    private val callBackOnReachingEnd: ((Int) -> Unit)? = null,
    private val apiChanger: APIChanger
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType returns these two values; onCreateViewHolder treats VIEW_PROG as the
     * progress row and any other value as a chat row.
     */
    private val VIEW_ITEM = 1
    private var VIEW_PROG = 0

    /**
     * eventDate is in seconds, so onBindViewHolder multiplies it by 1000 before formatting, and
     * the default locale names the month.
     */
    private val formatter = SimpleDateFormat("dd MMM yyyy")

    /**
     * Read only when the progress row is bound, which is why setLoading must refresh that row.
     */
    private var isLoading: Boolean = false

    /**
     * list.size is also the adapter position of the progress row.
     */
    private var list: ArrayList<ChatNewAll> = arrayListOf()
    /**
     * The reference is taken once, when the adapter is built; binding reads userId and
     * isYaMaxEnabled from it.
     */
    private var publicProfile : PublicProfile = App.publicProfile

    // Updates changed items in place; replaces the whole list when dates differ or it grew
    fun setList(data: ArrayList<ChatNewAll>) {
        // Only when the new list is not longer than the current one are the first data.size rows
        // compared pairwise.
        if (list.size >= data.size) {
            var fullUpdate = false
            for (i in 0 until data.size) {
                // A different eventDate at the same index means the order has changed, so
                // comparing stops and the whole list is replaced.
                if (list[i].eventDate != data[i].eventDate) {
                    fullUpdate = true
                    break
                } else if (!list[i].checkTheSameData(data[i])) {
                    // Same date but different content: the row is swapped in place and only that
                    // position is refreshed. Swaps made before a later date mismatch are done
                    // anyway.
                    list[i] = data[i]
                    notifyItemChanged(i)
                }
            }
            if (!fullUpdate) {
                return
            }
        }
        // The adapter now holds the caller's ArrayList itself, so any later change made by either
        // side is shared.
        list = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == VIEW_PROG) {
            val view = inflater.inflate(R.layout.item_progress, parent, false)
            return ProgressHolder(view)
        }

        val view = inflater.inflate(R.layout.item_for_all_chats_my_message, parent, false)
        return this.MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Only positions below list.size get VIEW_ITEM, so list[position] is in range here.
        if (holder.itemViewType == VIEW_ITEM) {
            val viewHolder = holder as MyViewHolder
            val item = list[position]

            // Base address used as the prefix of the avatar URL below.
            val currApi = apiChanger.getCurrentApi()

            val myId = publicProfile.userId
            // Both services are resolved from the application's Kodein on every bind. deleteChat
            // below uses this yammyService.
            val yammyService: YammyService =
                LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<YammyService>().value
            val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            val fontNormal = App.fontNormal
            val fontBold = App.fontBold

            val loginService: LoginService =
                LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<LoginService>().value

            Log.e("status", "name=${item.title}, isOpponentUserHasYaMax ${item.isOpponentUserHasYaMax}")


            // isOpponentUserHasYaMax must be non-null; a null value throws here.
            if(item.isOpponentUserHasYaMax!!)
                viewHolder.root.setCardBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary))
            else
                viewHolder.root.setCardBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.white))


            viewHolder.tvTitle.text = list[position].title
            // The preview is shown only when it is non-blank after trimming and does not start
            // with "\r\n"; otherwise the new_mess string is used. subTitle must be non-null.
            viewHolder.tvSubtitle.text = if (list[position].subTitle!!.trim().isNotEmpty() && !list[position].subTitle!!.startsWith(
                    "\r\n"
                ))
                list[position].subTitle
            else
                App.applicationContext?.getString(R.string.new_mess)
            val date = formatter.format(list[position].eventDate!! * 1000)
            viewHolder.tvTime.text = date
            // Any count above zero is shown; zero hides the badge. A null unSeen throws.
            if (list[position].unSeen!! > 0L) {
                viewHolder.tvCountOfNew.text = list[position].unSeen.toString()
                viewHolder.tvCountOfNew.visibility = View.VISIBLE
            } else {
                viewHolder.tvCountOfNew.visibility = View.GONE
            }
            if (item.isBlocked) viewHolder.blockedIcon.visibility = View.VISIBLE
            else viewHolder.blockedIcon.visibility = View.GONE
            viewHolder.tvTitle.typeface = fontBold
            viewHolder.tvSubtitle.typeface = fontNormal
            viewHolder.tvTime.typeface = fontNormal
            viewHolder.tvCountOfNew.typeface = fontNormal

            // Compared with true so that a null value also hides the indicator.
            if(item.opponentIsOnline==true)
                viewHolder.onlineStatus.visibility = View.VISIBLE
            else
                viewHolder.onlineStatus.visibility = View.GONE
            // Without a photo URL the placeholder is loaded, so a recycled row never keeps the
            // previous user's avatar.
            if (item.opponentUserPhoto?.url == null) {
                Glide.with(holder.itemView.context)
                    .load(R.drawable.placeholder_avatar)
                    .into(viewHolder.ivUserPhoto)
            } else {
                // The URL is the current API base, then the photo url, then "200?Token=" and the
                // access token. DiskCacheStrategy.ALL keeps both the source and the resized image
                // on disk.
                Glide.with(holder.itemView.context)
                    .load(currApi + "" + list[position].opponentUserPhoto!!.url + "200?Token=" + loginService.getAccessToken())
                    .apply(options)
                    .into(viewHolder.ivUserPhoto)
            }
            // The status icon appears only for outgoing chats. A chatStatus outside -2..2 matches
            // no branch and leaves the recycled view's previous image visible. -1 uses INVISIBLE,
            // so the icon's space stays reserved.
            if (!list[position].isIncoming) {
                viewHolder.ivStatus.visibility = View.VISIBLE
                when (list[position].chatStatus) {
                    -2L -> viewHolder.ivStatus.setImageResource(R.drawable.alert_icon_new)
                    -1L -> viewHolder.ivStatus.visibility = View.INVISIBLE
                    0L -> viewHolder.ivStatus.setImageResource(R.drawable.all_chats_send_status)
                    1L -> viewHolder.ivStatus.setImageResource(R.drawable.all_chats_delivered_status)
                    2L -> viewHolder.ivStatus.setImageResource(R.drawable.all_chats_readed_status)
                }
            } else {
                viewHolder.ivStatus.visibility = View.GONE
            }

            // Blur the message preview for users without YaMax
            val shouldChatBeFuzzied = list[position].withBlur && !publicProfile.isYaMaxEnabled
            if (shouldChatBeFuzzied) {
                // BlurMaskFilter is not drawn under hardware acceleration, so the view is switched
                // to a software layer first.
                viewHolder.tvSubtitle.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                // The radius grows with the text size; for example, 42px text gives a 14px blur.
                val radius = viewHolder.tvSubtitle.textSize / 3
                val filter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                viewHolder.tvSubtitle.paint.maskFilter = filter
            } else {
                // Cleared because holders are recycled and may still carry a blur from an earlier
                // row.
                viewHolder.tvSubtitle.paint.maskFilter = null
            }

            // unSeen is zeroed on the shared item object, so the saved JSON already shows this
            // chat as read. The callback gets withUserId, which must be non-null, then the user's
            // own id and withBlur.
            viewHolder.item.setOnClickListener {
                item.unSeen = 0L
                Prefs.putString("CACHED_CHATS_LIST_KEY_2", Gson().toJson(list))
                callback?.invoke(item.withUserId!!, myId, item.withBlur)
            }

            // Returning true consumes the long press, so the tap listener does not also fire.
            viewHolder.item.setOnLongClickListener(object : View.OnLongClickListener {

                override fun onLongClick(v: View?): Boolean {
                    var dialog =
                        PopupDialogBase((holder as MyViewHolder).item.context, "dialog_with_action")
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(true)
                    dialog.setContentView(R.layout.dialog_with_action)
                    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                    dialog.window?.setDimAmount(0.2f)
                    dialog.window?.setLayout(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    dialog.findViewById<TextView>(R.id.title).typeface = fontNormal
                    dialog.findViewById<TextView>(R.id.title).text =
                        (holder as MyViewHolder).item.context.getString(R.string.clear_chat3)
                    val firstButton = dialog.findViewById<TextView>(R.id.firstButtonText)
                    firstButton.typeface = fontNormal
                    firstButton.text =
                        (holder as MyViewHolder).item.context.getString(R.string.cancel_action2)

                    val secondButton = dialog.findViewById<TextView>(R.id.secondButtonText)
                    secondButton.typeface = fontNormal
                    secondButton.text =
                        (holder as MyViewHolder).item.context.getString(R.string.clear_chat4)
                    firstButton.setOnClickListener {
                        dialog.dismiss()
                    }
                    secondButton.setOnClickListener {
                        // The dialog closes at once; the request runs on a new thread, and its
                        // result is handled on the main thread.
                        dialog.dismiss()
                        yammyService.deleteChat(item.withUserId!!)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<ModelSimpleResponse<Boolean>> {
                                // The cached chat list is emptied rather than edited. The per-chat
                                // cache key is the prefix followed by withUserId.
                                Prefs.putString("CACHED_CHATS_LIST_KEY_2", "")
                                Prefs.putString("CACHED_CHAT_WITH_USER_PREFIX" + item.withUserId, "")
                                // The row is looked up again because the list may have changed
                                // since this row was bound.
                                val currentIndex = list.indexOfFirst { it.withUserId == item.withUserId }
                                if (currentIndex >= 0) removeAt(currentIndex)
                                sendChatDeleteEvent()
                                deleteListener?.onChatDelete()

                            }, Consumer<Throwable> {
                                // A failure is only logged; the row and both caches stay
                                // unchanged.
                                Log.d(this@NewChatsAdapter.javaClass.name, "Can't deleteChat" + it.message)
                            })
                    }
                    dialog.show()
                    return true
                }

            })


        } else if (holder.itemViewType == VIEW_PROG) {
            (holder as ProgressHolder).item.visibility = if (isLoading) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Called only from the success path of deleteChat.
     */
    fun sendChatDeleteEvent() {
        Amplitude.getInstance().logEvent("Chat delete")
    }


    /**
     * list.size is the position of the progress row, so only that row is rebound with the new
     * visibility.
     */
    fun setLoading(loading: Boolean) {
        this.isLoading = loading
        notifyItemChanged(list.size)
    }

    fun getLoading(): Boolean {
        return isLoading
    }

    /**
     * Removes from the backing list, then rebinds the positions from the removed index on, so
     * later rows are redrawn at their new positions.
     */
    fun removeAt(position: Int) {
        (list as ArrayList).removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, list.size)
    }

    // One extra row for the progress footer
    override fun getItemCount(): Int {
        // The progress row is always present, so an empty list still reports 1.
        return list.size + 1
    }


    /**
     * Every position at or beyond list.size is the progress row.
     */
    override fun getItemViewType(position: Int): Int {

        if (position < list.size)
            return VIEW_ITEM

        return VIEW_PROG
    }

    // Appends items of the given page (10 per page) that are not in the list yet
    fun insertList(page: Int, data: List<ChatNewAll>) {
        (0 until data.size).forEach { i ->
            val position = (10 * (page - 1)) + i
            // Pages start at 1 and hold 10 items. For example, with 25 items listed and page 3
            // arriving, i=0..4 map to 20..24 and are skipped, while i=5..9 map to 25..29 and are
            // appended.
            if (position >= list.size) {
                (list as ArrayList).add(data[i])
                notifyItemInserted(position)
            }
        }
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getList(): ArrayList<ChatNewAll> {
        return list
    }

    /**
     * The child views are looked up once, when the row is inflated, and reused on every bind.
     */
    inner class MyViewHolder(items: View) : RecyclerView.ViewHolder(items) {
        var item: View = items
        internal var tvTitle: TextView = items.findViewById(R.id.textViewUserName)
        internal var tvTime: TextView = items.findViewById(R.id.textViewTime)
        internal var tvCountOfNew: TextView = items.findViewById(R.id.textViewNewCount)
        internal var tvSubtitle: TextView = items.findViewById(R.id.textViewMessage)
        internal var ivUserPhoto: ImageView = items.findViewById(R.id.imageViewUserAvatar)
        internal var blockedIcon: ImageView = items.findViewById(R.id.blockedIcon)
        internal var ivStatus: ImageView = items.findViewById(R.id.imageViewMessageStatus)
        internal var onlineStatus: CardView = items.findViewById(R.id.onlineStatus)
        internal var root: CardView = items.findViewById(R.id.root)

    }

    /**
     * Its view is shown or hidden from isLoading each time the progress row is bound.
     */
    inner class ProgressHolder(items: View) : RecyclerView.ViewHolder(items) {
        var item: View = items
    }

}

// The property forms ChatFragment uses for the accessors above.
var NewChatsAdapter.list: ArrayList<ChatNewAll>
    get() = getList()
    set(value) = setList(value)
/**
 * Assigning the property goes through setLoading, so the progress row is refreshed as well.
 */
var NewChatsAdapter.isLoading: Boolean
    get() = getLoading()
    set(value) = setLoading(value)
