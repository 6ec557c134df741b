/*
 * Shows the signed-in user's own photos in a full-screen horizontal pager and lets them act on the
 * photo on screen. onViewCreated builds the layout manager and adapter first. onStart then reads
 * the start index and the public/private flag from the arguments set by newInstance and fetches
 * the matching profile. Its callback fills the adapter and scrolls to that index. The menu button
 * opens a dialog whose options call the service to set the avatar, move the photo between public
 * and private, or delete it. After a successful move or delete, the photo is removed from both the
 * local list and the adapter.
 */
package com.velrato.yammypremium.fragments

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.FullScreenMyImagesAdapter
import com.velrato.yammypremium.helper.ResponseHandler
import com.velrato.yammypremium.models.Photo
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.utils.LinePagerIndicatorDecoration

/**
 * Must be created through newInstance, because onStart reads both argument keys through
 * arguments!!.
 */
class FullScreenMyImagesFragment : BaseFragment() {

    private var layoutManager: LinearLayoutManager? = null
    private lateinit var adapter: FullScreenMyImagesAdapter
    /**
     * Index to scroll to once photos load; it is re-read from the arguments on each onStart.
     */
    var position: Int? = null
    var isPrivate: Boolean = false
    /**
     * Photos kept alongside the adapter's own copy. The menu looks up the photo id here by pager
     * index, so every removal is applied to both lists to keep their indices aligned.
     */
    private var photos: MutableList<Photo>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_for_full_screen_my_images, container, false)
    }

    override fun onStart() {
        super.onStart()
        showTabs(false)
        // Because this runs in onStart, the arguments are read again and the photos re-fetched
        // each time the fragment becomes started.
        position = arguments!!.getInt(ARG_POSITION)
        isPrivate = arguments!!.getBoolean(ARG_IS_PRIVATE)
        // When the user is not logged in, no request is made and the pager stays empty.
        if (loginService.value!!.isLoggedIn) {
            if(isPrivate)
                getPrivatePhotos()
            else
                getPublicPhotos()
        }
    }


    private fun getPublicPhotos() {

        // Public profile data arrives in a form that needs convertStringToProfile, while the
        // private call below uses response.data directly.
        yammyService.value!!.getPublicProfileInfo(0).enqueue(ResponseHandler { isSuccess, response, message ->
            if (isSuccess) {
                if(response?.data != null){
                    val user: PublicProfile = convertStringToProfile(response.data!!)
                    photos = user.photos as MutableList<Photo>
                    // The adapter receives a copy, not the photos list itself, which is why later
                    // removals touch both.
                    adapter.setList(photos!!.toMutableList())
                    // Scrolling happens after setList so the index exists in the adapter; for
                    // example, position 2 with five photos shows the third photo.
                    position?.let { layoutManager!!.scrollToPosition(it) }
                }
            }
        })
    }

    private fun getPrivatePhotos() {

        yammyService.value!!.getPrivateProfileInfo(0).enqueue(ResponseHandler { isSuccess, response, message ->
            if (isSuccess) {
                if(response?.data != null){
                    val user: PrivateProfile = response.data!!
                    photos = user.photos as MutableList<Photo>
                    adapter.setList(photos!!.toMutableList())
                    position?.let { layoutManager!!.scrollToPosition(it) }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

         // Horizontal paging with the PagerSnapHelper below keeps one photo on screen, so the
         // first visible item is the current photo.
         layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
         requireView().findViewById<RecyclerView>(R.id.rvFullScreenImages).layoutManager = layoutManager
         adapter = FullScreenMyImagesAdapter(apiChanger)
         requireView().findViewById<RecyclerView>(R.id.rvFullScreenImages).adapter = adapter

         val snapHelper: SnapHelper = PagerSnapHelper()
         snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rvFullScreenImages))
        //add page indicator
        requireView().findViewById<RecyclerView>(R.id.rvFullScreenImages).addItemDecoration(LinePagerIndicatorDecoration());

        requireView().findViewById<ImageView>(R.id.imgMenu).setOnClickListener {

            // Shadows the position field. It yields RecyclerView.NO_POSITION (-1) when nothing is
            // laid out, and getOrNull then turns that into null, so the click is ignored.
            val position = layoutManager!!.findFirstVisibleItemPosition()

            // The photo id and index are captured when the dialog opens, and the service callbacks
            // below use these captured values.
            val photoId = photos?.getOrNull(position)?.id ?: return@setOnClickListener
            val dialog = Dialog(context!!)
            dialog.setContentView(R.layout.dialog_edit_photo)
            dialog.setCancelable(true)
            val window: Window = dialog.getWindow()!!
            // offset the dialog vertically
            val modifyDialogContext = window.getAttributes()
            modifyDialogContext.y = 300
            window.setAttributes(modifyDialogContext)

            val setAsMainPhoto = dialog.findViewById<LinearLayout>(R.id.set_main_photo)
            val moveToPrivate = dialog.findViewById<LinearLayout>(R.id.move_to_private)
            val moveToPublic = dialog.findViewById<LinearLayout>(R.id.move_to_public)
            val remove = dialog.findViewById<LinearLayout>(R.id.remove)
            // A private photo can only be moved to public, and setting it as the main photo is
            // hidden. In the public branch, set-main keeps whatever visibility the layout gives
            // it.
            if(isPrivate){
                moveToPublic.visibility = View.VISIBLE
                moveToPrivate.visibility = View.GONE
                setAsMainPhoto.visibility = View.GONE
            }
            else{
                moveToPublic.visibility = View.GONE
                moveToPrivate.visibility = View.VISIBLE
            }

            setAsMainPhoto.setOnClickListener {
                yammyService.value!!.setAvatar(photoId).enqueue(ResponseHandler { isSuccess, response, message ->
                    if (isSuccess){
                        if (response != null) {
                            if(response.isStatus)
                                context?.let { Toast.makeText(it.applicationContext, it.getString(R.string.photo_is_avatar), Toast.LENGTH_SHORT).show() }
                        }
                        // The dialog is dismissed only when the call succeeds. On failure it stays
                        // open and the message is logged.
                        dialog.dismiss()
                    }
                    else {
                        Log.e("Error ", message )
                    }
                })
            }

            moveToPrivate.setOnClickListener {
                yammyService.value!!.moveToPrivate(photoId).enqueue(ResponseHandler { isSuccess, response, message ->
                    if (isSuccess){
                        if (response != null) {
                            if(response.isStatus){
                                // A photo is removed from the pager only while more than one is
                                // shown, so the last photo stays visible. Example: at index 1 of
                                // [a, b, c], removing leaves [a, c] in both lists.
                                if(photos!!.size > 1) {
                                    photos!!.removeAt(position)
                                    adapter.remove(position)
                                }
                                context?.let { Toast.makeText(it.applicationContext, it.getString(R.string.photo_is_moved), Toast.LENGTH_SHORT).show() }
                            }
                        }
                        dialog.dismiss()
                    }
                    else {
                        Log.e("Error ", message )
                    }
                })
            }

            moveToPublic.setOnClickListener {
                yammyService.value!!.moveToPublic(photoId).enqueue(ResponseHandler { isSuccess, response, message ->
                    if (isSuccess){
                        if (response != null) {
                            if(response.isStatus){
                                if(photos!!.size > 1) {
                                    photos!!.removeAt(position)
                                    adapter.remove(position)
                                }
                                context?.let { Toast.makeText(it.applicationContext, it.getString(R.string.photo_is_moved), Toast.LENGTH_SHORT).show() }
                            }
                        }
                        dialog.dismiss()
                    }
                    else {
                        Log.e("Error ", message )
                    }
                })
            }
            remove.setOnClickListener {
                yammyService.value!!.deletePhoto(photoId).enqueue(ResponseHandler { isSuccess, response, message ->
                    if (isSuccess && response != null && response.isStatus && response.data == true){
                        context?.let { Toast.makeText(it.applicationContext, it.getString(R.string.photo_is_deleted), Toast.LENGTH_SHORT).show() }
                        if(photos!!.size > 1) {
                            photos!!.removeAt(position)
                            adapter.remove(position)
                        }
                    }
                    else {
                        Log.e("Error ", message )
                    }
                    // Unlike the other actions, the dialog is dismissed whether the delete
                    // succeeds or fails.
                    dialog.dismiss()
                })
            }

            dialog.show()
        }
    }


    companion object {
        val LOG_TAG = "FullScreenMyImagesFragment"
        val ARG_IS_PRIVATE = "isPrivate"
        val ARG_POSITION = "position"


        /**
         * Stores the start index and privacy flag in the arguments, where onStart reads them back.
         */
        fun newInstance(position: Int, isPrivate: Boolean): FullScreenMyImagesFragment {
            val bundle = Bundle()
            bundle.putBoolean(ARG_IS_PRIVATE, isPrivate)
            bundle.putInt(ARG_POSITION, position)

            val fragment = FullScreenMyImagesFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
