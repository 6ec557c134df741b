package com.velrato.yammypremium.adapters

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrato.yammypremium.R

// The nested view holders look up and keep references to the item views of the list rows.
class FacesGroupAdapter(
	private val ctx: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

	/**
	 * The lookups run once per holder, so binding a recycled row reuses these references without
	 * searching the view tree again.
	 */
	class LittleAnimWithStrawberryHolder(view: View): RecyclerView.ViewHolder(view) {
		/**
		 * Each cast is non-null, so a row layout lacking any of these ids, or holding a view of
		 * another type under one, throws when the holder is created, not when the row is bound.
		 */
		internal var llPadding: View = view.findViewById<View>(R.id.llPadding) as View
		/**
		 * The field is ivUserPhoto but it reads R.id.ivUserImage, so search by the id when editing
		 * the layout.
		 */
		internal var ivUserPhoto: ImageView = view.findViewById<View>(R.id.ivUserImage) as ImageView
		internal var tvUserName: TextView = view.findViewById<View>(R.id.tvUserName) as TextView
		internal var progressView: ProgressBar = view.findViewById<View>(R.id.progress) as ProgressBar
		internal var itemAnim: ImageView = view.findViewById<View>(R.id.img_anim) as ImageView

	}

	/**
	 * The three match holders read the same ids. Each layout must also hold the preference image
	 * ids up to its count.
	 */
	class MatchWithOnePreferenceHolder(view: View): RecyclerView.ViewHolder(view) {
		internal var rootFrame: FrameLayout = view.findViewById<View>(R.id.rootFrame) as FrameLayout
		internal var myImg: ImageView = view.findViewById<View>(R.id.myImg) as ImageView
		internal var userImg: ImageView = view.findViewById<View>(R.id.userImg) as ImageView
		internal var onePref: ImageView = view.findViewById<View>(R.id.onePrefs) as ImageView
		internal var tvTitle: TextView = view.findViewById<View>(R.id.title) as TextView
		internal var tvSubtitle: TextView = view.findViewById<View>(R.id.subTitle) as TextView
		internal var textStart: TextView = view.findViewById<View>(R.id.textStart) as TextView
		internal var text: TextView = view.findViewById<View>(R.id.text) as TextView
	}

	class MatchWithTwoPreferencesHolder(view: View): RecyclerView.ViewHolder(view) {
		internal var rootFrame: FrameLayout = view.findViewById<View>(R.id.rootFrame) as FrameLayout
		internal var myImg: ImageView = view.findViewById<View>(R.id.myImg) as ImageView
		internal var userImg: ImageView = view.findViewById<View>(R.id.userImg) as ImageView
		internal var onePref: ImageView = view.findViewById<View>(R.id.onePrefs) as ImageView
		internal var twoPrefs: ImageView = view.findViewById<View>(R.id.twoPrefs) as ImageView
		internal var tvTitle: TextView = view.findViewById<View>(R.id.title) as TextView
		internal var tvSubtitle: TextView = view.findViewById<View>(R.id.subTitle) as TextView
		internal var textStart: TextView = view.findViewById<View>(R.id.textStart) as TextView
		internal var text: TextView = view.findViewById<View>(R.id.text) as TextView
	}

	class MatchWithThreePreferencesHolder(view: View): RecyclerView.ViewHolder(view) {
		internal var rootFrame: FrameLayout = view.findViewById<View>(R.id.rootFrame) as FrameLayout
		internal var myImg: ImageView = view.findViewById<View>(R.id.myImg) as ImageView
		internal var userImg: ImageView = view.findViewById<View>(R.id.userImg) as ImageView
		internal var onePref: ImageView = view.findViewById<View>(R.id.onePrefs) as ImageView
		internal var twoPrefs: ImageView = view.findViewById<View>(R.id.twoPrefs) as ImageView
		/**
		 * threePrefs is the only id this holder needs beyond the two-preference set.
		 */
		internal var threePrefs: ImageView = view.findViewById<View>(R.id.threePrefs) as ImageView
		internal var tvTitle: TextView = view.findViewById<View>(R.id.title) as TextView
		internal var tvSubtitle: TextView = view.findViewById<View>(R.id.subTitle) as TextView
		internal var textStart: TextView = view.findViewById<View>(R.id.textStart) as TextView
		internal var text: TextView = view.findViewById<View>(R.id.text) as TextView

	}

}
