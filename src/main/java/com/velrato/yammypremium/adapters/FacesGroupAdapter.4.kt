package com.velrato.yammypremium.adapters

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R
import com.velrato.yammypremium.models.CustomActionBlock

/**
 * Removing blocks changes the list passed in, because the adapter keeps that same reference rather
 * than a copy.
 */
class FacesGroupAdapter(
        private val type: Typeface,
        private val listOfAds: MutableList<CustomActionBlock>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun removeYamaxBlock() {
        var position = getMOTIVATION_BUY_YAMAXIndex()
        // Rescans from the start after each removal, so index shifts from earlier removals cannot
        // skip a match. Each pass is linear, so k type-4 blocks cost about k full scans.
        while (position != -1) {
            listOfAds.removeAt(position)
            position = getMOTIVATION_BUY_YAMAXIndex()
        }
        // Fires even when nothing was removed, so the view always rebinds.
        notifyDataSetChanged()
    }

    // Index of the first block of type 4 (buy-yamax motivation), or -1 if there is none.
    private fun getMOTIVATION_BUY_YAMAXIndex(): Int {
        var index = -1
        for (ad in listOfAds) {
            // A null type never matches, so such blocks are never removed.
            if (ad.type != null && ad.type == 4L) {
                // indexOf gives the first element equal to ad. Any earlier equal element would
                // also have type 4 and would have stopped the loop first, so this is ad's own
                // index.
                index = listOfAds.indexOf(ad)
                break
            }
        }
        return index
    }

    class BigHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Every layout for these holders must contain these ids. A missing view leaves
         * findViewById null, and assigning it to this non-null property throws when the holder is
         * built.
         */
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }

    class BigShapedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }

    class BigAnimHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
        /**
         * The anim holders differ from their plain twins only by this img_anim view.
         */
        internal var itemAnim: ImageView = view.findViewById(R.id.img_anim)
    }

    class BigAnimWithStrawberryHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
        internal var itemAnim: ImageView = view.findViewById(R.id.img_anim)
    }

    class LittleHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }

    class LittleShapedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
    }

    class LittleAnimHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var llPadding: View = view.findViewById(R.id.llPadding)
        internal var ivUserPhoto: ImageView = view.findViewById(R.id.ivUserImage)
        internal var tvUserName: TextView = view.findViewById(R.id.tvUserName)
        internal var progressView: ProgressBar = view.findViewById(R.id.progress)
        internal var itemAnim: ImageView = view.findViewById(R.id.img_anim)
    }
}
