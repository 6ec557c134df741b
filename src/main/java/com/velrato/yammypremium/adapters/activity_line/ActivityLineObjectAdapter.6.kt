package com.velrato.yammypremium.adapters.activity_line

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R

// The nested view holders find their views in the item layout and expose them as properties.
class ActivityLineObjectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each view lookup runs once, when the holder is built, so binding a recycled row does no
     * further findViewById calls.
     */
    class LikedHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast fails at construction if the layout has no view with this id, or if that view
         * is not an ImageView.
         */
        internal var userImg: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.userImg) as ImageView
        /**
         * Ids come from three R classes. Each lookup matches only if the inflated layout declares
         * that same id.
         */
        internal var title: TextView = view.findViewById<View>(com.facebook.R.id.title) as TextView
        internal var subtitle: TextView = view.findViewById<View>(R.id.subtitle) as TextView
        internal var imgAnim: ImageView = view.findViewById<View>(R.id.img_anim) as ImageView
    }

    class SuperLikedHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var userImg: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.userImg) as ImageView
        internal var title: TextView = view.findViewById<View>(com.facebook.R.id.title) as TextView
        internal var subtitle: TextView = view.findViewById<View>(R.id.subtitle) as TextView
        internal var imgAnim: ImageView = view.findViewById<View>(R.id.img_anim) as ImageView
    }

    /**
     * This holder adds textSend to the liked-row fields, so its layout must contain that view too.
     */
    class RejectedAccessToPrivateProfileHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserPhoto: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.userImg) as ImageView
        internal var tvTitle: TextView = view.findViewById<View>(com.facebook.R.id.title) as TextView
        internal var textSend: TextView = view.findViewById<View>(R.id.textSend) as TextView
        internal var tvSubtitle: TextView = view.findViewById<View>(R.id.subtitle) as TextView
        internal var imgAnim: ImageView = view.findViewById<View>(R.id.img_anim) as ImageView
    }

    /**
     * The lookups expect a layout holding three preference images, a root FrameLayout and five
     * text views.
     */
    class FourMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserImage: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.myImg) as ImageView
        internal var ivMyImage: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.userImg) as ImageView
        internal var ivOnePref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.onePrefs) as ImageView
        internal var ivTwoPref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.twoPrefs) as ImageView
        internal var ivThreePref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.threePrefs) as ImageView
        internal var textStart: TextView = view.findViewById<View>(com.velrato.yammydating.R.id.textStart) as TextView
        internal var title: TextView = view.findViewById<View>(com.facebook.R.id.title) as TextView
        internal var subTitle: TextView = view.findViewById<View>(com.velrato.yammydating.R.id.subTitle) as TextView
        internal var text: TextView = view.findViewById<View>(com.facebook.R.id.text) as TextView
        /**
         * If rootFrame is not a FrameLayout in the inflated layout, the holder cannot be created.
         */
        internal var rootFrame: FrameLayout = view.findViewById<View>(R.id.rootFrame) as FrameLayout
    }

    /**
     * This holder reads the same ids as FourMatchByPrivatePreferencesHolder, so both layouts must
     * declare every one of them.
     */
    class ThreeMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var ivUserImage: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.myImg) as ImageView
        internal var ivMyImage: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.userImg) as ImageView
        internal var ivOnePref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.onePrefs) as ImageView
        internal var ivTwoPref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.twoPrefs) as ImageView
        internal var ivThreePref: ImageView = view.findViewById<View>(com.velrato.yammydating.R.id.threePrefs) as ImageView
        internal var textStart: TextView = view.findViewById<View>(com.velrato.yammydating.R.id.textStart) as TextView
        internal var title: TextView = view.findViewById<View>(com.facebook.R.id.title) as TextView
        internal var subTitle: TextView = view.findViewById<View>(com.velrato.yammydating.R.id.subTitle) as TextView
        internal var text: TextView = view.findViewById<View>(com.facebook.R.id.text) as TextView
        internal var rootFrame: FrameLayout = view.findViewById<View>(R.id.rootFrame) as FrameLayout
    }
}
