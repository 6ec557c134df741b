/*
 * Shows the user's own photos full screen, one photo per page in a horizontal list, and offers
 * delete, make-avatar and move-to-private actions on the photo in view. newInstance packs the
 * start position and the private/public flag, and onCreate reads them back. onViewCreated builds
 * the adapter and layout manager; onStart then fills them from the profile JSON cached in Prefs.
 * Each action reads the visible index and calls the service. After a delete or move, both profiles
 * are fetched together, the cache and its timestamps are rewritten, and the item is dropped, with
 * a return to the profile screen once the list is empty.
 */
package com.velrato.yammypremium.fragments.main.edit_profile

import android.app.Dialog
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.amplitude.api.Amplitude
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.ProfileGalleryFullScreenAdapter
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.models.Photo
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil
import com.velrato.yammypremium.util.convertStringToProfile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class FullScrnMyImgsFragment : BaseFragment() {


    /**
     * Set in onViewCreated and used by the loaders and by every action to find which photo is on
     * screen.
     */
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var adapter: ProfileGalleryFullScreenAdapter
    var position: Int? = null
    var isPrivate: Boolean = false
    private var disposablePublic: Disposable? = null
    private var disposablePrivate: Disposable? = null
    private var disposableDelete: Disposable? = null
    private var disposableMove: Disposable? = null
    private var disposableAvatar: Disposable? = null
    /**
     * Holds the photos parsed from the cache; the action handlers look up a photo's id here by the
     * visible adapter index.
     */
    private var photos: MutableList<Photo>? = null
    /**
     * Becomes true only after a loader has filled the adapter; the dialog actions ignore taps
     * until then, so they never index into an unfilled list.
     */
    var loaded = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_full_screen_my_images, container, false)

    /**
     * Records whether the tabs were visible when the screen started, so onStop restores them only
     * in that case.
     */
    private var tabsWasShown = false

    /**
     * Runs after onViewCreated, so the lateinit adapter and the layout manager already exist when
     * a loader uses them. Photos are loaded only for a logged-in user, and the flag from the
     * arguments picks the private or public cache.
     */
    override fun onStart() {
        super.onStart()
        tabsWasShown = isTabsShown()
        if (tabsWasShown) showTabs(false)
        if (getLoginService().value.isLoggedIn()) {
            if (isPrivate) {
                getPrivatePhotos()
            } else {
                getPublicPhotos()
            }
        }
    }

    /**
     * Expects the arguments set by newInstance; the !! throws if the fragment was created without
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = arguments!!.getInt(ARG_POSITION)
        isPrivate = arguments!!.getBoolean(ARG_IS_PRIVATE)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity!!.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        mainActivity!!.supportActionBar!!.title = null

        // The back area replaces this screen with the profile screen, passing the same
        // private/public flag that this screen was opened with.
        requireView().findViewById<LinearLayout>(R.id.toolbarPublicLeft).setOnClickListener {
            if (isPrivate) {
                mainActivity!!.hardReplaceFragment(NewMyProfileFragment.newInstance(true))
            } else {
                mainActivity!!.hardReplaceFragment(NewMyProfileFragment.newInstance(false))
            }
        }
        // The private dialog offers only delete, while the public one also offers make-avatar and
        // move-to-private.
        requireView().findViewById<LinearLayout>(R.id.toolbarRight).setOnClickListener {
            if (isPrivate) {
                showEditPrivateChatAction()
            } else {
                showEditChatAction()
            }
        }
    }

    /**
     * Expects the public profile to be cached already under my_profile_public; with no entry, Gson
     * yields null and the !! throws.
     */
    private fun getPublicPhotos() {
        var publicProfile = Gson().fromJson(
                Prefs.getString("my_profile_public", null), PublicProfile::class.java
        )
        photos = publicProfile!!.photos.toMutableList()
        adapter.setList(photos!!)
        // Jumps straight to the photo the caller tapped, so the pager opens on it rather than on
        // the first photo.
        if (position != null) layoutManager!!.scrollToPosition(position!!)
        loaded = true
    }

    /**
     * Same flow as getPublicPhotos, but reads my_profile_private. The photos field may be null
     * there, so the !! on the next line requires the cached private profile to carry a list.
     */
    private fun getPrivatePhotos() {
        val gson = Gson()
        var privateProfile = gson.fromJson(
                Prefs.getString("my_profile_private", null), PrivateProfile::class.java
        )
        photos = privateProfile!!.photos?.toMutableList()
        adapter.setList(photos!!)
        if (position != null) layoutManager!!.scrollToPosition(position!!)
        loaded = true
    }

    /**
     * Creates the adapter here because onStart's loaders call setList on it and would fail on an
     * uninitialised lateinit.
     */
    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // isPrivate is already set by onCreate at this point, so the open event carries the right
        // profile type.
        sendOpenScreenEvent()
        adapter = ProfileGalleryFullScreenAdapter(getApiChanger())
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvImages).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvImages).adapter = adapter
        // The snap helper settles on one whole photo per page, so findFirstVisibleItemPosition in
        // the action handlers returns the photo the user is looking at.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rvImages))
    }

    /**
     * Builds a small untitled menu pinned near the top of the window, with a transparent
     * background and no dimming behind it.
     */
    private fun showEditChatAction() {
        val tfNormal = App.fontNormal
        val dialogEditChat = Dialog(context!!)
        dialogEditChat.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogEditChat.setCancelable(true)
        dialogEditChat.setContentView(R.layout.dialog_edit_photos)
        dialogEditChat.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogEditChat.window?.setDimAmount(0F)
        // The offsets below are written into the dialog window's own layout attributes before show
        // is called.
        val wmlp: WindowManager.LayoutParams = dialogEditChat.window?.attributes!!
        wmlp.gravity = Gravity.TOP
        wmlp.x = 40 //x position
        wmlp.y = 80 //y position
        val layoutDelete = dialogEditChat.findViewById(R.id.layoutDelete) as LinearLayout

        val layoutMakeAvatar = dialogEditChat.findViewById(R.id.layoutMakeAvatar) as LinearLayout
        val layoutMoveToPrivate = dialogEditChat.findViewById(R.id.layoutMoveToPrivate) as LinearLayout
        val textDelete = dialogEditChat.findViewById(R.id.textDelete) as TextView
        textDelete.typeface = tfNormal
        val textAvatar = dialogEditChat.findViewById(R.id.textAvatar) as TextView
        textAvatar.typeface = tfNormal
        val textPrivate = dialogEditChat.findViewById(R.id.textPrivate) as TextView
        textPrivate.typeface = tfNormal

        // Every handler dismisses the menu first and then starts the request; a tap before loading
        // finishes leaves the menu open and does nothing.
        layoutDelete.setOnClickListener {
            if (!loaded) return@setOnClickListener
            dialogEditChat.dismiss()
            deleteImg()
        }
        layoutMakeAvatar.setOnClickListener {
            if (!loaded) return@setOnClickListener
            dialogEditChat.dismiss()
            makeAvatar()
        }
        layoutMoveToPrivate.setOnClickListener {
            if (!loaded) return@setOnClickListener
            dialogEditChat.dismiss()
            moveToPrivate()
        }
        dialogEditChat.show()
    }

    /**
     * Same floating menu as showEditChatAction but with its own layout and horizontal offset,
     * offering delete only.
     */
    private fun showEditPrivateChatAction() {
        val tfNormal = App.fontNormal
        val dialogEditChat = Dialog(context!!)
        dialogEditChat.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogEditChat.setCancelable(true)
        dialogEditChat.setContentView(R.layout.dialog_edit_private_photos)
        dialogEditChat.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogEditChat.window?.setDimAmount(0F)
        val wmlp: WindowManager.LayoutParams = dialogEditChat.window?.attributes!!
        wmlp.gravity = Gravity.TOP
        wmlp.x = 200 //x position
        wmlp.y = 80 //y position
        val layoutDelete = dialogEditChat.findViewById(R.id.layoutDelete) as LinearLayout

        val textDelete = dialogEditChat.findViewById(R.id.textDelete) as TextView
        textDelete.typeface = tfNormal

        layoutDelete.setOnClickListener {
            if (!loaded) return@setOnClickListener
            dialogEditChat.dismiss()
            deleteImg()
        }
        dialogEditChat.show()
    }

    /**
     * Sends the delete event to analytics with profile_type set to "private" or "main" from the
     * current flag.
     */
    fun sendPhotoDeleteEvent() {
        AmplUtil.log(
            "Photo delete",
            AmplEventParam.profile_type to (if (isPrivate) "private" else "main")
        )
    }

    /**
     * Sets profile_type as an Amplitude user property before logging the open event, so that event
     * is attributed with the current type.
     */
    fun sendOpenScreenEvent(){
        val userProperties = JSONObject()
        // If put throws, the error is printed and the properties object is still sent, just
        // without the key.
        try {
            userProperties.put(
                "profile_type",
                (if (isPrivate) "private" else "main")
            )
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        // Send identify call to Amplitude with your userProperties
        Amplitude.getInstance().setUserProperties(userProperties)

        Amplitude.getInstance().logEvent("Profile photo open")
    }

    /**
     * Two-stage chain: the delete request first, and only after it succeeds a combined refresh of
     * both profiles. Both network steps run on a new thread, and results come back on the main
     * thread where the views are touched.
     */
    private fun deleteImg() {
        // The index is read when the action starts and reused after both round trips to choose
        // which adapter item to remove.
        val index = layoutManager!!.findFirstVisibleItemPosition()
        val id = photos!![index].id
        disposableDelete = getYammyService().value.deletePhotoObservable(id)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                sendPhotoDeleteEvent()
                val privateProfileInfo = getYammyService().value.getPrivateProfileInfoObservable(0L)
                val publicProfileInfo = getYammyService().value.getPublicProfileInfoObservable(0L, 0)
                // zipWith emits one pair only after both profile responses arrive; if either
                // fails, the error handler below runs instead.
                val combine = privateProfileInfo.zipWith(publicProfileInfo, BiFunction { private, public -> Pair(private, public) })
                // Reassigns the same field, so onDestroy disposes this refresh rather than the
                // finished delete request.
                disposableDelete = combine.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            val gson = Gson()
                            // Private data is serialised as received, while the public data first
                            // goes through convertStringToProfile and the result is then
                            // serialised with Gson.
                            val privateProf = gson.toJson(it.first.data)
                            val publicProf = convertStringToProfile(it.second.data!!)
                            Prefs.putString(
                                    "my_profile_public",
                                    gson.toJson(publicProf)
                            )
                            Prefs.putString(
                                    "my_profile_private",
                                    privateProf
                            )
                            // elapsedRealtime counts time since boot, not wall-clock time, so
                            // these stamps are only comparable within the same boot.
                            Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
                            Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                            Log.e("first" , it.first.data?.levelState1.toString())
                            Log.e("second" , it.first.data?.levelState2.toString())
                            Log.e("third" , it.first.data?.levelState3.toString())
                            Log.e("fourth" , it.first.data?.levelState4.toString())
                            App.toast(getString(R.string.photo_is_deleted))
                            // When the removed photo was the last one, itemCount reaches 0 and the
                            // user is sent back to the profile screen. For example, deleting the
                            // single remaining photo gives a count of 1 − 1 = 0, which triggers
                            // that replace.
                            if (photos!!.size > 0) {
                                adapter.remove(index)
                                if (adapter.itemCount == 0) {
                                    if (isPrivate) {
                                        mainActivity!!.hardReplaceFragment(NewMyProfileFragment.newInstance(true))
                                    } else {
                                        mainActivity!!.hardReplaceFragment(NewMyProfileFragment.newInstance(false))
                                    }
                                }
                            }
                            // The progress indicator is cleared on success and in both error
                            // handlers, so each outcome ends it.
                            showProgress(false)
                        }, {
                            // Reaching here means the deletion itself succeeded; only the refresh
                            // failed, so the cache and the on-screen list keep their old contents.
                            Log.d(this::class.java.name, "Can't getPrivateProfileInfoObservable" + it.message)
                            showProgress(false)
                        })
            }, {
                Log.d(this::class.java.name, "Can't deletePhotoObservable" + it.message)
                showProgress(false)
            })
    }

    /**
     * Only sets the visible photo as avatar; no cache refresh follows and the list is left
     * unchanged.
     */
    private fun makeAvatar() {
        val index = layoutManager!!.findFirstVisibleItemPosition()
        val id = photos!![index].id
        disposableAvatar = getYammyService().value.setAvatarObservable(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    App.toast(getString(R.string.photo_is_avatar))
                    showProgress(false)

                }, {
                    Log.d(this::class.java.name, "Can't setAvatarObservable" + it.message)
                    showProgress(false)
                })
    }

    /**
     * Mirrors deleteImg without the analytics event. It is only reachable from the public menu, so
     * the moved photo is removed from the public list being shown.
     */
    private fun moveToPrivate() {
        val index = layoutManager!!.findFirstVisibleItemPosition()
        val id = photos!![index].id
        disposableMove = getYammyService().value.moveToPrivateObservable(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The refresh starts only after the move succeeds, so the re-cached profiles
                    // reflect the photo's new place.
                    val privateProfileInfo = getYammyService().value.getPrivateProfileInfoObservable(0L)
                    val publicProfileInfo = getYammyService().value.getPublicProfileInfoObservable(0L, 0)
                    val combine = privateProfileInfo.zipWith(publicProfileInfo, BiFunction { private, public -> Pair(private, public) })
                    // This stores the refresh into disposableMove, so onDestroy reaches it through
                    // that field.
                    disposableMove = combine.subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                val gson = Gson()
                                val privateProf = gson.toJson(it.first.data)
                                // The public data is converted before serialising, as in
                                // deleteImg, so both actions write the same cached form.
                                val publicProf = convertStringToProfile(it.second.data!!)
                                Prefs.putString(
                                        "my_profile_public",
                                        gson.toJson(publicProf)
                                )
                                Prefs.putString(
                                        "my_profile_private",
                                        privateProf
                                )
                                Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
                                Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                                App.toast(getString(R.string.photo_is_moved))
                                // Same empty-list check as after a delete: once the last photo has
                                // moved away, the screen returns to the profile.
                                if (photos!!.size > 0) {
                                    adapter.remove(index)
                                    if (adapter.itemCount == 0) {
                                        if (isPrivate) {
                                            mainActivity!!.hardReplaceFragment(NewMyProfileFragment.newInstance(true))
                                        } else {
                                            mainActivity!!.hardReplaceFragment(NewMyProfileFragment.newInstance(false))
                                        }
                                    }
                                }
                                showProgress(false)
                            }, {
                                Log.d(this::class.java.name, "Can't getPrivateProfileInfoObservable" + it.message)
                                showProgress(false)
                            })
                }, {
                    Log.d(this::class.java.name, "Can't moveToPrivateObservable" + it.message)
                    showProgress(false)
                })
    }

    /**
     * Restores the tabs hidden in onStart, and only when they were visible before.
     */
    override fun onStop() {
        super.onStop()
        if (tabsWasShown) showTabs(true)
    }

    /**
     * Disposing here cuts off any pending callback, so none touches the views or mainActivity
     * after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposablePrivate?.dispose()
        disposablePublic?.dispose()
        disposableDelete?.dispose()
        disposableMove?.dispose()
        disposableAvatar?.dispose()
    }

    /**
     * These argument keys are shared by newInstance, which writes them, and onCreate, which reads
     * them.
     */
    companion object {
        val LOG_TAG = "FullScreenMyImagesFragment"
        val ARG_IS_PRIVATE = "isPrivate"
        val ARG_POSITION = "position"

        /**
         * Packs the tapped photo's position and the private flag into the arguments that onCreate
         * requires.
         */
        fun newInstance(
                position: Int,
                isPrivate: Boolean
        ): FullScrnMyImgsFragment {
            val args = Bundle()
            args.putBoolean(ARG_IS_PRIVATE, isPrivate)
            args.putInt(ARG_POSITION, position)
            val fragment = FullScrnMyImgsFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
