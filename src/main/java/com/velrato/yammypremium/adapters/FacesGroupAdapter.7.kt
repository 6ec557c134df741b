package com.velrato.yammypremium.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.util.GetYamaxPageEnum

class FacesGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Host callbacks for the actions offered by the motivation cards. BuyYaMax_WD also passes the
     * page it was triggered from.
     */
    interface ClickMotivateDialog{
        fun ChoosePhoto()
        fun MakePhoto()
        fun OpenPublicProfile()
        fun BuyYaMax()
        fun BuyYaMax_WD(cerruntPage : GetYamaxPageEnum)
        fun BuyYaStar()
        fun BuyInvisibility()
        fun BuyTranslate()
        fun ModeratorDialog()
        fun Verify()
        fun EditAssociate()
        fun FreeYaStar()
        fun FreeCredits()
        fun MotivationSocial()
    }

    /**
     * These values live in the companion, so every adapter instance shares them, including the
     * mutable isPrivate flag. Each getter fills its cache lazily on first access.
     */
    companion object {
        var isPrivate = false
        private var cachedBaseUrl: String? = null
        private var cachedAccessToken: String? = null
        private var cachedRequestOptions: RequestOptions? = null
        private var cachedFontTypeBold: Typeface? = null

        val baseUrl: String
            get() {
                if (cachedBaseUrl == null) {
                    cachedBaseUrl = "https://api.app.example/"
                }
                return cachedBaseUrl!!
            }

        val requestOptions: RequestOptions
            get() {
                // RESOURCE keeps only the decoded, transformed image on disk, not the source data.
                // One instance is reused for every load.
                if (cachedRequestOptions == null) {
                    cachedRequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                }
                return cachedRequestOptions!!
            }

        val fontTypeBold: Typeface
            get() {
                // If App.fontBold is still null on the first access, nothing is cached and the !!
                // below throws. A later call tries again.
                if (cachedFontTypeBold == null) {
                    cachedFontTypeBold = App.fontBold
                }
                return cachedFontTypeBold!!
            }

        /**
         * The token is read from LoginService only on the first call and held for the life of the
         * process, so later calls return that first value even if LoginService's token changes
         * afterwards.
         */
        private fun getAccessToken(context: Context): String {
            if (cachedAccessToken == null) {
                val kodein = LazyKodein(context.applicationContext.appKodein)
                cachedAccessToken = kodein.instance<LoginService>().value.accessToken
            }
            return cachedAccessToken!!
        }
    }

    class MotivationBuyYaStarHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var textAD: TextView = view.findViewById(R.id.textAD)
    }

    class NoCrashHolder(view: View) : RecyclerView.ViewHolder(view)

    class MotivationSocial(view: View) : RecyclerView.ViewHolder(view) {

        internal var imgAD: ImageView = view.findViewById(R.id.imgAD)

    }

    class MotivationBuyInvisibilityHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * These ids come from com.facebook.R, so the inflated layout must declare views with those
         * ids. The same holds for the three holders below.
         */
        internal var text: TextView = view.findViewById(com.facebook.R.id.text)
        internal var text2: TextView = view.findViewById(com.facebook.R.id.text2)
        internal var btnFill: TextView = view.findViewById(R.id.btnFill)
    }

    class MotivationBuyTranslatorHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var text: TextView = view.findViewById(com.facebook.R.id.text)
        internal var text2: TextView = view.findViewById(com.facebook.R.id.text2)
        internal var btnFill: TextView = view.findViewById(R.id.btnFill)
    }
    class MotivationVerifyYourAccountHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var text: TextView = view.findViewById(com.facebook.R.id.text)
        internal var text2: TextView = view.findViewById(com.facebook.R.id.text2)
        internal var btnFill: TextView = view.findViewById(R.id.btnFill)
    }

    class MotivationBecomeModeratorHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var text: TextView = view.findViewById(com.facebook.R.id.text)
        internal var text2: TextView = view.findViewById(com.facebook.R.id.text2)
        internal var btnFill: TextView = view.findViewById(R.id.btnFill)
    }
    class JustUsersTypeHolder(view: View) : RecyclerView.ViewHolder(view)

    class MotivationFreeYaStarHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var textAD: TextView = view.findViewById(R.id.textAD)
    }

    class MotivationFreeCreditsHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var textAD: TextView = view.findViewById(R.id.textAD)
    }

    private class MotivationBuyYaRandom5MaxHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var tvAction: TextView
        internal var imgAvatar: ImageView
        internal var img1: ImageView
        internal var img2: ImageView
        internal var img3: ImageView
        internal var img4: ImageView
        internal var img5: ImageView
        internal var img6: ImageView
        internal var img7: ImageView
        internal var img8: ImageView
        internal var img9: ImageView
        internal var img10: ImageView
        internal var img11: ImageView

        init {
            tvAction = view.findViewById(R.id.tvAction)
            // Each bubble layout repeats the same child id "img", so the lookup is scoped to the
            // bubble container. Note the offset: buble1 feeds imgAvatar, and buble2..buble12 feed
            // img1..img11.
            imgAvatar = view.findViewById<View>(R.id.buble1).findViewById(R.id.img)
            img1 = view.findViewById<View>(R.id.buble2).findViewById(R.id.img)
            img2 = view.findViewById<View>(R.id.buble3).findViewById(R.id.img)
            img3 = view.findViewById<View>(R.id.buble4).findViewById(R.id.img)
            img4 = view.findViewById<View>(R.id.buble5).findViewById(R.id.img)
            img5 = view.findViewById<View>(R.id.buble6).findViewById(R.id.img)
            img6 = view.findViewById<View>(R.id.buble7).findViewById(R.id.img)
            img7 = view.findViewById<View>(R.id.buble8).findViewById(R.id.img)
            img8 = view.findViewById<View>(R.id.buble9).findViewById(R.id.img)
            img9 = view.findViewById<View>(R.id.buble10).findViewById(R.id.img)
            img10 = view.findViewById<View>(R.id.buble11).findViewById(R.id.img)
            img11 = view.findViewById<View>(R.id.buble12).findViewById(R.id.img)
        }
    }

    interface ReachEndOfListListener {
        fun countElemtOnInit(): Int
        fun onReachingEnd()
        fun onReachEnd()
    }

}
