/*
 * Shows a list of Photo records as gallery thumbnails and lets the user manage each photo from a
 * full-screen viewer. Each thumbnail is loaded through Glide from a URL built from the current API
 * base, the photo's url and the access token, with a progress bar shown until the load ends.
 * Tapping a thumbnail opens a full-screen dialog with a horizontal, snapping pager
 * (DialogEditAdapter) over the same list, scrolled to the tapped item. Its menu icon opens a
 * smaller dialog whose actions call YammyService to set the avatar, move the photo between private
 * and public, or delete it. A successful move or delete removes the photo from the shared list and
 * notifies both the pager and this adapter, closing the viewer once the list is empty.
 */
package com.velrato.yammypremium.adapters.my_public_profile

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.R
import com.velrato.yammypremium.helper.ResponseHandler
import com.velrato.yammypremium.models.Photo
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.util.APIChanger
import com.velrato.yammypremium.util.resources
import com.velrato.yammypremium.utils.LinePagerIndicatorDecoration

/**
 * accessToken is appended to every image URL, isPrivate decides which move action the photo menu
 * offers, and apiChanger supplies the base URL each time a row is bound.
 */
class EditProfileImagesAdapter(val accessToken: String, private val isPrivate: Boolean = false, val apiChanger: APIChanger) : RecyclerView.Adapter<EditProfileImagesAdapter.MyViewHolder>() {

    /**
     * Starts empty, so the grid shows nothing until setList is called; the menu actions remove
     * items from this list in place.
     */
    private var imageList: MutableList<Photo> =
        mutableListOf()
    /**
     * Holds the viewer opened by the latest tap, since each tap replaces it; the menu callbacks
     * dismiss whatever is stored here when the list becomes empty.
     */
    private var fullScreenDialog: Dialog? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false)
        return MyViewHolder(itemView)
    }

    /**
     * The API base is read on every bind, so a change made through apiChanger only shows once a
     * row is bound again.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val API = apiChanger.getCurrentApi()
        val photos = imageList[position]

        // A photo with a null url gets the placeholder avatar and no progress handling.
        if (photos.url != null) {

            holder.progress.visibility = View.VISIBLE

            // The URL is plain concatenation: with base B, url U and token T the request goes to
            // "BU500?Token=T".
            Glide.with(holder.itemView.context)
                .load(API + photos.url + "500?Token=" + accessToken)
                .listener(object : RequestListener<Drawable> {
                    // Returning false lets Glide go on and put the drawable into the ImageView;
                    // this callback only hides the progress bar.
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.progress.visibility = View.GONE
                        return false
                    }

                    // Also returns false, so Glide's own failure handling still runs after the
                    // progress bar is hidden.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.progress.visibility = View.GONE
                        return false
                    }
                })
                .into(holder.imageView)
        } else {
            Glide.with(holder.itemView.context)
                .load(R.drawable.placeholder_avatar)
                .into(holder.imageView)
        }

        // The service is resolved through Kodein from the application context on every bind; the
        // click handlers below use this instance.
        val yammyServices: YammyService =
            LazyKodein(holder.itemView.context!!.applicationContext.appKodein).instance<YammyService>().value

        // Every tap builds a new full-screen dialog, pager and DialogEditAdapter.
        holder.itemView.setOnClickListener {

            fullScreenDialog =
                Dialog(holder.itemView.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
            fullScreenDialog!!.setContentView(R.layout.full_images_dialog)
            // Not cancelable, so back presses reach the key listener set below rather than
            // cancelling the dialog.
            fullScreenDialog!!.setCancelable(false)

            // the full-screen pager shares the same list instance as this adapter
            val imgList = imageList
            val layoutManager = LinearLayoutManager(
                holder.itemView.context,
                RecyclerView.HORIZONTAL,
                false
            )
            // Receives the same list reference, which is why a single remove on imageList updates
            // both the pager and the grid.
            val adapter = DialogEditAdapter(
                accessToken,
                imgList,
                apiChanger
            )

            val pagerSnapHelper = PagerSnapHelper()
            val rcyFullImage =
                fullScreenDialog!!.findViewById<View>(R.id.full_images) as RecyclerView
            rcyFullImage.setHasFixedSize(true)
            rcyFullImage.layoutManager = layoutManager
            adapter.notifyDataSetChanged()
            rcyFullImage.adapter = adapter
            // Snapping shows one page at a time, so the first visible position is taken as the
            // photo being viewed; the decoration draws the page indicator.
            pagerSnapHelper.attachToRecyclerView(rcyFullImage)
            rcyFullImage.addItemDecoration(LinePagerIndicatorDecoration())
            // The holder's adapter position is also the pager index, because both adapters read
            // the same list.
            layoutManager.scrollToPosition(holder.adapterPosition)
            val imgMenu = fullScreenDialog!!.findViewById<View>(R.id.img_menu) as ImageView


            imgMenu.setOnClickListener {

                // Read once when the menu opens; set avatar and both move actions use these
                // values, while remove reads them again.
                var posCurrentItem = layoutManager.findFirstVisibleItemPosition()
                var photoId = imgList[posCurrentItem].id

                val dialog = Dialog(holder.itemView.context)
                dialog.setContentView(R.layout.dialog_edit_photo)
                dialog.setCancelable(true)

                val window = dialog.window
                val wlp = window!!.attributes

                // shift the menu dialog down from the centre
                wlp.y = 300
                window.attributes = wlp

                val layoutSetAvatar = dialog.findViewById<View>(R.id.set_main_photo) as LinearLayout
                val layoutMoveToPrivate = dialog.findViewById<View>(R.id.move_to_private) as LinearLayout
                val layoutMoveToPublic = dialog.findViewById<View>(R.id.move_to_public) as LinearLayout
                val layoutRemove = dialog.findViewById<View>(R.id.remove) as LinearLayout

                // Only one move action is shown: to public for a private gallery, to private
                // otherwise.
                if (isPrivate) {
                    layoutMoveToPublic.visibility = View.VISIBLE
                    layoutMoveToPrivate.visibility = View.GONE
                } else {
                    layoutMoveToPublic.visibility = View.GONE
                    layoutMoveToPrivate.visibility = View.VISIBLE
                }

                layoutSetAvatar.setOnClickListener {
                    // On failure the message is logged and the menu stays open; on success the
                    // menu is dismissed, with a toast only when the response status is true.
                    yammyServices.setAvatar(photoId).enqueue(ResponseHandler { success, response, message ->

                        if (!success) {
                            Log.e("Error ", message)
                            return@ResponseHandler
                        } else {

                            if (response != null) {
                                if (response.isStatus) {
                                    Toast.makeText(
                                        holder.itemView.context,
                                        holder.resources()!!
                                            .getString(R.string.photo_is_avatar),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }

                                dialog.dismiss()
                            } else {
                                dialog.dismiss()
                            }

                        }
                    })
                }

                layoutMoveToPrivate.setOnClickListener {
                    // If the response status is true, the photo at the captured position is
                    // removed and both adapters are told that index was removed. Example: three
                    // photos and position 1 leave two, and both adapters drop item 1.
                    yammyServices.moveToPrivate(photoId).enqueue(ResponseHandler { success, response, message ->

                        if (!success) {
                            Log.e("Error ", message)
                            return@ResponseHandler
                        } else {

                            if (response != null) {
                                if (response.isStatus) {
                                    imageList.remove(imgList[posCurrentItem])
                                    rcyFullImage.adapter!!.notifyItemRemoved(posCurrentItem)
                                    // The grid is given the pager's index, which matches because
                                    // both adapters index the same list.
                                    this@EditProfileImagesAdapter.notifyItemRemoved(posCurrentItem)
                                    Toast.makeText(
                                        holder.itemView.context,
                                        holder.resources()!!
                                            .getString(R.string.photo_is_moved),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    dialog.dismiss()

                                    // Closes the viewer once no photos are left, since the pager
                                    // would have nothing to show.
                                    if (imageList.size == 0) {
                                        fullScreenDialog?.dismiss()
                                    }

                                } else
                                    dialog.dismiss()
                            } else {
                                dialog.dismiss()
                            }

                        }
                    })
                }

                layoutMoveToPublic.setOnClickListener {
                    // Same flow as the move to private: removal and notifications only when the
                    // status is true, and the menu is closed whenever the response is non-null.
                    yammyServices.moveToPublic(photoId).enqueue(ResponseHandler { success, response, message ->

                        if (!success) {
                            Log.e("Error ", message)
                            return@ResponseHandler
                        } else {

                            if (response != null) {
                                if (response.isStatus) {
                                    imageList.remove(imgList[posCurrentItem])
                                    rcyFullImage.adapter!!.notifyItemRemoved(posCurrentItem)
                                    this@EditProfileImagesAdapter.notifyItemRemoved(posCurrentItem)
                                    Toast.makeText(
                                        holder.itemView.context,
                                        holder.resources()!!
                                            .getString(R.string.photo_is_moved),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    dialog.dismiss()

                                    if (imageList.size == 0) {
                                        fullScreenDialog?.dismiss()
                                    }

                                } else
                                    dialog.dismiss()
                            } else {
                                dialog.dismiss()
                            }

                        }
                    })
                }

                layoutRemove.setOnClickListener {

                    // Position and id are read again when remove is tapped, so the delete targets
                    // the page visible at that moment.
                    posCurrentItem = layoutManager.findFirstVisibleItemPosition()
                    photoId = imgList[posCurrentItem].id

                    yammyServices.deletePhoto(photoId).enqueue(ResponseHandler { success, response, message ->

                        if (success && response != null && response.isStatus && response.data == true) {
                            Toast.makeText(
                                holder.itemView.context,
                                holder.resources()!!
                                    .getString(R.string.photo_is_deleted),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            imageList.remove(imgList[posCurrentItem])
                            rcyFullImage.adapter!!.notifyItemRemoved(posCurrentItem)
                            this@EditProfileImagesAdapter.notifyItemRemoved(posCurrentItem)


                            if (imageList.size == 0) {
                                fullScreenDialog?.dismiss()
                            }
                        } else {
                            Log.e("Error ", message)
                        }
                        // The menu closes after every delete result, whether or not the photo was
                        // removed.
                        dialog.dismiss()
                    })

                }

                dialog.show()
            }


            // Back dismisses the viewer; the listener returns true for every key, so all key
            // events stop here.
            fullScreenDialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface, i, keyEvent ->
                if (i == KeyEvent.KEYCODE_BACK) {
                    fullScreenDialog!!.dismiss()
                }
                true
            })


            fullScreenDialog!!.show()
        }

    }

    /**
     * Follows the current list, which shrinks as photos are moved or deleted.
     */
    override fun getItemCount(): Int {
        return imageList.size
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later removals also change the
     * caller's list; notifyDataSetChanged rebinds every row.
     */
    fun setList(list: MutableList<Photo>) {
        this.imageList = list
        notifyDataSetChanged()
    }

    /**
     * Looks up the item_gallery views once per holder; each cast fails if the layout lacks that
     * id.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: ImageView = view.findViewById<View>(R.id.profile_image) as ImageView
        var imgAction: ImageView = view.findViewById<View>(R.id.img_action) as ImageView
        var imgShape: ImageView = view.findViewById<View>(R.id.imageShape) as ImageView
        var progress: ProgressBar = view.findViewById<View>(R.id.progress) as ProgressBar

    }
}
