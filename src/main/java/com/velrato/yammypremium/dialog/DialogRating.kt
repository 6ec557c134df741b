/*
 * Shows a five-star rating pop-up and routes the user by the star tapped. One to three stars close
 * it and open the feedback dialog with that count; four or five pass the count to sendRatingToApi
 * and open the app's store page. Callers go through the companion show, which does nothing while
 * isShown is set, records the tag of the manager's last fragment as source, and creates a new
 * instance whose own show logs an analytics event with that source. A one-second delay lets the
 * filled stars be seen before navigation, and onDestroy clears isShown so the pop-up can appear
 * again.
 */
package com.velrato.yammypremium.dialog

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.BaseDialogFragment
import com.velrato.yammypremium.util.FontHelper
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil

import io.reactivex.disposables.Disposable

class DialogRating: BaseDialogFragment(),View.OnClickListener{

    private var infoDisposable: Disposable? = null
    /**
     * Set on the first star tap so that later taps, including those during the one-second delay,
     * are ignored; it is never reset, so each instance takes one rating.
     */
    private var ratingChosen = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.dialog_for_rating, container, false)
        dialog?.window?.let {
            it.requestFeature(Window.FEATURE_NO_TITLE)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return v
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // source is read here, so the companion show must set it before this runs; it is empty
        // when the manager held no fragments.
        AmplUtil.log("Pop-up appear",
                AmplEventParam.pop_up_name to javaClass.simpleName,
                AmplEventParam.screen_name to source)

        super.show(manager, tag)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Also set by the companion show. Cleared in onDestroy so the dialog can be shown again.
        isShown = true

        // The two-argument Html.fromHtml exists from API 24; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.tvText1)?.text = Html.fromHtml(getString(R.string.rating_text1), Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            requireView().findViewById<TextView>(R.id.tvText1)?.text = Html.fromHtml(getString(R.string.rating_text1))
        }

        view.findViewById<View>(R.id.imgClose)?.setOnClickListener(this)
        view.findViewById<View>(R.id.closePopupButton)?.setOnClickListener(this)

        view.findViewById<View>(R.id.activateYaMax)?.setOnClickListener(this)
        view.findViewById<View>(R.id.weekBtn)?.setOnClickListener(this)
        view.findViewById<View>(R.id.mothBtn)?.setOnClickListener(this)

        // Shared by all five stars: the tapped star and every star before it are filled, so
        // tapping the third star fills stars one to three.
        val listener = View.OnClickListener { view ->
            if (ratingChosen) return@OnClickListener
            ratingChosen = true
            when (view.id) {
                R.id.imgStar1 -> {
                    requireView().findViewById<ImageView>(R.id.imgStar1).setImageResource(R.drawable.dialog_rating_star_active)
                    // Kept in the companion rather than the instance, so the value outlives this
                    // dialog's dismissal until gotoFeedBack hands it to DialogSendFeedBack.
                    choseRating = 1
                    waitAndRun(1000) {
                        gotoFeedBack()
                    }
                }
                R.id.imgStar2 -> {
                    requireView().findViewById<ImageView>(R.id.imgStar1).setImageResource(R.drawable.dialog_rating_star_active)
                    requireView().findViewById<ImageView>(R.id.imgStar2).setImageResource(R.drawable.dialog_rating_star_active)
                    choseRating = 2
                    waitAndRun(1000) {
                        gotoFeedBack()
                    }
                }
                R.id.imgStar3 -> {
                    requireView().findViewById<ImageView>(R.id.imgStar1).setImageResource(R.drawable.dialog_rating_star_active)
                    requireView().findViewById<ImageView>(R.id.imgStar2).setImageResource(R.drawable.dialog_rating_star_active)
                    requireView().findViewById<ImageView>(R.id.imgStar3).setImageResource(R.drawable.dialog_rating_star_active)
                    choseRating = 3
                    waitAndRun(1000) {
                        gotoFeedBack()
                    }
                }
                R.id.imgStar4 -> {
                    requireView().findViewById<ImageView>(R.id.imgStar1).setImageResource(R.drawable.dialog_rating_star_active)
                    requireView().findViewById<ImageView>(R.id.imgStar2).setImageResource(R.drawable.dialog_rating_star_active)
                    requireView().findViewById<ImageView>(R.id.imgStar3).setImageResource(R.drawable.dialog_rating_star_active)
                    requireView().findViewById<ImageView>(R.id.imgStar4).setImageResource(R.drawable.dialog_rating_star_active)
                    // Ratings of four or five go to sendRatingToApi here at once, while one to
                    // three reach it only through the feedback dialog's onStop.
                    sendRatingToApi(4)
                    waitAndRun(1000) {
                        gotoGooglePlay()
                    }
                }
                R.id.imgStar5 -> {
                    requireView().findViewById<ImageView>(R.id.imgStar1).setImageResource(R.drawable.dialog_rating_star_active)
                    requireView().findViewById<ImageView>(R.id.imgStar2).setImageResource(R.drawable.dialog_rating_star_active)
                    requireView().findViewById<ImageView>(R.id.imgStar3).setImageResource(R.drawable.dialog_rating_star_active)
                    requireView().findViewById<ImageView>(R.id.imgStar4).setImageResource(R.drawable.dialog_rating_star_active)
                    requireView().findViewById<ImageView>(R.id.imgStar5).setImageResource(R.drawable.dialog_rating_star_active)
                    sendRatingToApi(5)

                    waitAndRun(1000) {
                        gotoGooglePlay()
                    }
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.imgStar1)?.setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.imgStar2)?.setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.imgStar3)?.setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.imgStar4)?.setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.imgStar5)?.setOnClickListener(listener)

        FontHelper.overrideTypeface(view)
    }


    private fun gotoFeedBack() {
        // The delayed callback can fire after the dialog was closed with a close control;
        // returning here keeps the feedback dialog from opening after that.
        if (!isAdded) return
        dismiss()
        // fragmentManager is read after dismiss is called; DialogSendFeedBack.show ignores the
        // call if its own isShown flag is already set.
        DialogSendFeedBack.show(fragmentManager, "DialogSendFeedBack",choseRating)
    }

    /**
     * Handler() binds to the calling thread's looper, which is the main thread because this is
     * only called from a click listener.
     */
    private fun waitAndRun(milliseconds: Long, callBack: () -> Unit) {
        Handler().postDelayed({
            callBack()
        }, milliseconds)
    }


    private fun gotoGooglePlay() {
        // The market scheme targets an installed store app; if startActivity throws, for example
        // when no activity handles it, the http store URL is tried instead.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + context?.packageName))
            if (isAdded) {
                startActivity(intent)
            }

        } catch (e: Exception) {
            // No store app to handle the market link, open the web page instead
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + context?.packageName))
            if (isAdded) {
                startActivity(intent)
            }
        }
        // Called whichever URL was opened, and also when the fragment is no longer added.
        dismiss()
    }

    override fun onStop() {
        super.onStop()
        infoDisposable?.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the companion setting isShown to true; until this runs, further companion
        // show calls do nothing.
        isShown = false
    }



    companion object {
        /**
         * Shared by every instance; each later star tap of one to three overwrites it.
         */
        private var choseRating = 0
        var isShown = false
        var source = ""

        private fun SharedInstance() = DialogRating()

        fun show(manager: FragmentManager?, tag:String) {
            // Stops a second rating pop-up from stacking when show is called again before the
            // first is destroyed.
            if(isShown) return

            val list = manager?.fragments
            // The last fragment in the manager is taken as the current screen, and its tag becomes
            // the analytics screen name.
            val screenName = list?.lastOrNull()

            source = screenName?.tag ?: ""

            // With a null manager nothing is shown and isShown stays false.
            manager?.let {
                isShown = true
                SharedInstance().show(it, tag)
            }
        }
    }

    /**
     * Only the two close controls are handled; the other views registered with this listener in
     * onViewCreated match no branch and do nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.closePopupButton,
            R.id.imgClose-> {
                dismiss()
            }
        }
    }
}
