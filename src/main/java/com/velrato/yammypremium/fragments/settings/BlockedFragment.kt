/*
 * Shows the signed-in user's blocked profiles in a vertical list and lets them unblock one after a
 * confirmation dialog. onCreateView inflates the layout, onViewCreated builds the adapter with two
 * row callbacks, onActivityCreated sets up the toolbar, and onStart loads the list. The loaded
 * profiles are kept in `list` and passed to the adapter. An unblock removes the matching row and
 * then loads the list again. Both server subscriptions are held in fields and disposed in
 * onDestroy.
 */
package com.velrato.yammypremium.fragments.settings

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.BlockedAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.models.PublicProfile

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BlockedFragment : BaseFragment() {

    private lateinit var adapter: BlockedAdapter
    /**
     * Null until the first load succeeds. Unblock buttons only exist on rows set from this list,
     * so by then it is non-null.
     */
    private var list: MutableList<PublicProfile>? = null
    private var disposableCredits: Disposable? = null
    private var disposableCredits2: Disposable? = null

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // onStart runs every time the fragment becomes visible again, so the list reloads each
        // time. When logged out, nothing loads and the list stays empty.
        if(loginService.value.isLoggedIn())
            getBlockedList()
    }
    private fun getBlockedList() {
        // The subscription is kept so that onDestroy can dispose it. The result is handled on the
        // main thread because it touches the adapter and shows a toast.
        disposableCredits = yammyService.value.getBlockedListObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { list = it.data!! as MutableList<PublicProfile>
                            // An empty result leaves the adapter as it is and only shows a toast.
                            // A null `data` fails the `!!` before this point.
                            if (list!!.isNotEmpty())adapter.setList((it.data as MutableList<PublicProfile>?)!!)
                           else Toast.makeText(context!!.applicationContext, context!!.getString(R.string.toast_you_have_no_blocked_users), Toast.LENGTH_SHORT).show()
                        },
                        { Log.d(javaClass.name ,"Can't blockedListObservable" + it.message);  }
                )
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This works only because the view already exists here: onActivityCreated runs after
        // onViewCreated.
        mainActivity!!.setSupportActionBar(requireView().findViewById(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null
        requireView().findViewById<LinearLayout>(R.id.toolbarBack).setOnClickListener { goBack() }
        val title= requireView().findViewById<TextView>(R.id.toolbarTitle)
        changeFontInTextViewBold(title)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.fragment_blocked, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is built here, before onStart, so the lateinit `adapter` is set by the time
        // the first load returns.
        requireView().findViewById<RecyclerView>(R.id.rvBlocked).layoutManager= LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvBlocked).itemAnimator=
            DefaultItemAnimator()


        adapter= BlockedAdapter(


                    //Open user Profile
                    {
                        // When App.primaryPhotoRequired() returns true, GetYamaxFragment opens
                        // instead of the tapped profile.
                        if(App.primaryPhotoRequired())
                            replaceFragment(GetYamaxFragment(), true)
                        else
                            replaceFragment(NewUserProfileFragment.newInstance(it, "block", false),true)
                            },
                    {userId, position -> showDialogAction(context!!.getString(R.string.text_unblock2), context!!.getString(R.string.cancel_action2), context!!.getString(R.string.unblock),userId,  position)  }
            , apiChanger)

        requireView().findViewById<RecyclerView>(R.id.rvBlocked).adapter= adapter
    }

    private fun showDialogAction( dialogTitle: String?, firstBtn: String?, secondBtn: String?, userId: Long, position: Int) {
        // The font is read from assets again on each dialog open.
        val myTypeface = Typeface.createFromAsset(context?.assets, "font/notosansdisplay.ttf")
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Cancelable, so back or an outside tap closes the dialog without unblocking.
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_with_action)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setDimAmount(0.2f)
        // The window is full screen with a transparent background, so only the layout's own
        // content shows, over a light 0.2 dim.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val titleText = dialog.findViewById(R.id.title) as TextView
        titleText.typeface = myTypeface
        titleText.text = dialogTitle
        val firstButtonText = dialog.findViewById(R.id.firstButtonText) as TextView
        firstButtonText.typeface = myTypeface
        firstButtonText.text = firstBtn
        val secondButtonText = dialog.findViewById(R.id.secondButtonText) as TextView
        secondButtonText.typeface = myTypeface
        secondButtonText.text = secondBtn

        // The first button acts as cancel and only closes the dialog.
        firstButtonText.setOnClickListener {
            dialog.dismiss()
        }
        secondButtonText.setOnClickListener {
            dialog.dismiss()
            unBlockUser(userId, position)
        }
        dialog.show()
    }

    private fun unBlockUser(userid: Long, position: Int) {
        disposableCredits2 = yammyService.value.unBlockUserObservable(userid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // The row is looked up again by user id, because the list may have
                            // changed since it was bound. The reload below then replaces both
                            // with the server's current list.
                            val index = list!!.indexOfFirst { it.userId == userid }
                            // For example, with rows [A, B, C] and B unblocked, the index is 1 and
                            // row 1 is removed with an animation. If the id is gone, the index is
                            // -1 and only the reload runs.
                            if (index >= 0) {
                                list!!.removeAt(index)
                                adapter.notifyItemRemoved(index)
                            }
                            getBlockedList()
                        },
                        { Log.d(javaClass.name ,"Can't unBlockUserObservable" + it.message);  }
                )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing both subscriptions stops their callbacks from touching the adapter or context
        // after the fragment is destroyed.
        disposableCredits?.dispose()
        disposableCredits2?.dispose()
    }
}
