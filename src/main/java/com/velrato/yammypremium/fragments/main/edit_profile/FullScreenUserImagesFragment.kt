/*
 * newInstance packs the position, the private flag and the user id into arguments, and onCreate
 * reads them back. onViewCreated builds a horizontal snapping list with a line indicator. onStart
 * hides the tabs and, for a logged-in user, starts a single fetch, public or private, whose result
 * fills the adapter and scrolls to the stored position. onStop disposes that fetch and brings the
 * tabs back, so the pair must run in that order.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.UserProfileImagesAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.utils.LinePagerIndicatorDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Full-screen horizontal pager over another user's photos, the public or the private set, opened
 * on the photo that was tapped. The private set is fetched again here and stays blurred unless the
 * server reports the private photos as available to the viewer.
 */
class FullScreenUserImagesFragment : BaseFragment() {

    private var layoutManager: LinearLayoutManager? = null
    private lateinit var adapter: UserProfileImagesAdapter
    /**
     * This is the photo to open on. It is never updated while swiping, so each refetch after a
     * stop and start returns to this photo rather than the last one viewed.
     */
    private var position: Int = 0
    private var isPrivate: Boolean = false
    private var toUserId: Long = 0
    /**
     * This holds the running fetch. Each fetch method disposes the previous one first, and onStop
     * disposes it too, so a late reply is not delivered after the screen stops.
     */
    private var disposable: Disposable? = null

    /**
     * Remembers whether the tabs were visible when this screen started, so onStop restores them
     * only in that case.
     */
    private var tabsWasShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment was not built through newInstance.
        position = requireArguments().getInt(ARG_POSITION)
        isPrivate = requireArguments().getBoolean(ARG_IS_PRIVATE)
        toUserId = requireArguments().getLong(ARG_TO_USER_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_full_screen_user_images, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Taps on a photo do nothing here; the page is already full screen.
        adapter = UserProfileImagesAdapter(apiChanger) { }
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val rvImages = view.findViewById<RecyclerView>(R.id.rvImages)
        rvImages.layoutManager = layoutManager
        rvImages.adapter = adapter
        // Snaps to one photo per swipe, so the list behaves like a pager.
        PagerSnapHelper().attachToRecyclerView(rvImages)
        rvImages.addItemDecoration(LinePagerIndicatorDecoration())

        view.findViewById<LinearLayout>(R.id.toolbarPublicLeft).setOnClickListener {
            goBack()
        }
    }

    override fun onStart() {
        super.onStart()
        // This is read again on each start, so every hide is matched by at most one restore in
        // onStop.
        tabsWasShown = isTabsShown()
        if (tabsWasShown) showTabs(false)
        // When nobody is logged in, no fetch runs and no list is set.
        if (loginService.value.isLoggedIn()) {
            if (isPrivate) getPrivatePhotos() else getPublicPhotos()
        }
    }

    override fun onStop() {
        super.onStop()
        disposable?.dispose()
        if (tabsWasShown) showTabs(true)
    }

    private fun getPublicPhotos() {
        disposable?.dispose()
        disposable = yammyService.value.getPublicProfileInfoObservable(toUserId, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.data?.let { data ->
                    adapter.setList(convertStringToProfile(data).photos.toMutableList(), false)
                    // A reply without data leaves the list as it was. Public photos are always
                    // passed with blur off.
                    layoutManager?.scrollToPosition(position)
                }
            }, { e -> Log.d(LOG_TAG, "Can't getPublicProfileInfoObservable" + e.message) })
    }

    private fun getPrivatePhotos() {
        disposable?.dispose()
        disposable = yammyService.value.getPrivateProfileInfoObservable(toUserId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val privateProfile = response.data
                // A null profile or a null photo list leaves the adapter untouched.
                if (privateProfile?.photos != null) {
                    // Only the Available state (2) of the photo level shows the photos unblurred.
                    val isBlur = privateProfile.levelState1 != PRIVATE_PHOTOS_AVAILABLE
                    adapter.setList(privateProfile.photos!!.toMutableList(), isBlur)
                    layoutManager?.scrollToPosition(position)
                }
            }, { e -> Log.d(LOG_TAG, "Can't getPrivateProfileInfoObservable" + e.message) })
    }

    companion object {
        val LOG_TAG = "FullScreenUserImagesFragment"
        private const val ARG_POSITION = "position"
        private const val ARG_IS_PRIVATE = "isPrivate"
        private const val ARG_TO_USER_ID = "toUserId"
        /** NewUserPrivateFragment.PrivateProfileStates_Available */
        private const val PRIVATE_PHOTOS_AVAILABLE = 2

        /**
         * Use this instead of the constructor, because onCreate needs all three arguments in the
         * bundle.
         */
        fun newInstance(position: Int, isPrivate: Boolean, toUserId: Long): FullScreenUserImagesFragment {
            val args = Bundle()
            args.putInt(ARG_POSITION, position)
            args.putBoolean(ARG_IS_PRIVATE, isPrivate)
            args.putLong(ARG_TO_USER_ID, toUserId)
            val fragment = FullScreenUserImagesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
