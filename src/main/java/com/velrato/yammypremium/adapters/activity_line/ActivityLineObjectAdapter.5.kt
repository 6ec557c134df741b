package com.velrato.yammypremium.adapters.activity_line

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R

// Nested view holders: each looks up its child views by id in the constructor
// and exposes them as properties.
class ActivityLineObjectAdapter(var ActivityLineList: MutableList<Any>) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        class ChatedHolder(view: View) : RecyclerView.ViewHolder(view) {
            internal var userImg: ImageView
            internal var title: TextView
            internal var subtitle: TextView


            init {
                // The "as" cast throws if the id is absent from the inflated layout, so a holder
                // can only wrap a layout that has every id looked up here.
                userImg = view.findViewById<ImageView>(com.velrato.yammydating.R.id.userImg) as ImageView
                // Ids come from three R classes (this package's, com.velrato.yammydating and
                // com.facebook), so the layout must use ids that resolve to these exact constants.
                title = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
                subtitle = view.findViewById<TextView>(R.id.subtitle) as TextView
            }
        }

        /**
         * Unlike ChatedHolder, this holder also binds myImg, so its layout needs both images plus
         * textStart.
         */
        class MatchHolder(view: View) : RecyclerView.ViewHolder(view) {
            internal var simpleText: TextView
            internal var ivMyImage: ImageView
            internal var ivUserImage: ImageView
            internal val title: TextView
            internal val subTitle: TextView


            init {
                ivMyImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.myImg) as ImageView
                ivUserImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.userImg) as ImageView
                simpleText = view.findViewById<TextView>(com.velrato.yammydating.R.id.textStart) as TextView
                title = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
                subTitle = view.findViewById<TextView>(com.velrato.yammydating.R.id.subTitle) as TextView

            }
        }

        /**
         * Needs six ids, including giftImg, textLoock and img_anim; a layout missing any of them
         * fails on construction.
         */
        class GiftedHolder(view: View) : RecyclerView.ViewHolder(view) {
            internal var userImg: ImageView
            internal var title: TextView
            internal var subtitle: TextView
            internal var textLoock: TextView
            internal var imgAnim: ImageView
            internal var giftImg: ImageView

            init {
                userImg = view.findViewById<ImageView>(com.velrato.yammydating.R.id.userImg) as ImageView
                giftImg = view.findViewById<ImageView>(R.id.giftImg) as ImageView
                title = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
                subtitle = view.findViewById<TextView>(R.id.subtitle) as TextView
                textLoock = view.findViewById<TextView>(R.id.textLoock) as TextView
                imgAnim = view.findViewById<ImageView>(R.id.img_anim) as ImageView
            }
        }

        /**
         * Same id set as TwoMatchByPrivatePreferencesHolder minus twoPrefs. A layout built for the
         * two-preference case also satisfies this holder.
         */
        class OneMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
            internal var ivUserImage: ImageView
            internal var ivMyImage: ImageView
            internal var ivOnePref: ImageView
            internal var textStart: TextView
            internal var title: TextView
            internal var subTitle: TextView
            internal var text: TextView
            internal var rootFrame: FrameLayout


            init {
                // Here ivMyImage is bound to userImg and ivUserImage to myImg, the reverse of
                // MatchHolder; binding code must use these properties as mapped here.
                ivMyImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.userImg) as ImageView
                ivUserImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.myImg) as ImageView
                ivOnePref = view.findViewById<ImageView>(com.velrato.yammydating.R.id.onePrefs) as ImageView
                textStart = view.findViewById<TextView>(com.velrato.yammydating.R.id.textStart) as TextView
                title = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
                subTitle = view.findViewById<TextView>(com.velrato.yammydating.R.id.subTitle) as TextView
                text = view.findViewById<TextView>(com.facebook.R.id.text) as TextView
                rootFrame = view.findViewById<FrameLayout>(R.id.rootFrame) as FrameLayout
            }
        }

        /**
         * Adds twoPrefs on top of the one-preference ids, so this holder cannot wrap a layout that
         * has only onePrefs.
         */
        class TwoMatchByPrivatePreferencesHolder(view: View) : RecyclerView.ViewHolder(view) {
            internal var ivUserImage: ImageView
            internal var ivMyImage: ImageView
            internal var ivOnePref: ImageView
            internal var ivTwoPref: ImageView
            internal var textStart: TextView
            internal var title: TextView
            internal var subTitle: TextView
            internal var text: TextView
            internal var rootFrame: FrameLayout


            init {
                ivMyImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.userImg) as ImageView
                ivUserImage = view.findViewById<ImageView>(com.velrato.yammydating.R.id.myImg) as ImageView
                ivOnePref = view.findViewById<ImageView>(com.velrato.yammydating.R.id.onePrefs) as ImageView
                ivTwoPref = view.findViewById<ImageView>(com.velrato.yammydating.R.id.twoPrefs) as ImageView
                textStart = view.findViewById<TextView>(com.velrato.yammydating.R.id.textStart) as TextView
                title = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
                subTitle = view.findViewById<TextView>(com.velrato.yammydating.R.id.subTitle) as TextView
                text = view.findViewById<TextView>(com.facebook.R.id.text) as TextView
                rootFrame = view.findViewById<FrameLayout>(R.id.rootFrame) as FrameLayout
            }
        }

        /**
         * Has only text views. It reads subtitle from this package's R and the other two ids from
         * com.facebook.R.
         */
        class InvisibleVisitedProfileHolder(view: View) : RecyclerView.ViewHolder(view) {
            internal var tvTitle: TextView
            internal var tvSubtitle: TextView
            internal var text: TextView


            init {
                tvTitle = view.findViewById<TextView>(com.facebook.R.id.title) as TextView
                tvSubtitle = view.findViewById<TextView>(R.id.subtitle) as TextView
                text = view.findViewById<TextView>(com.facebook.R.id.text) as TextView
            }
        }

}
