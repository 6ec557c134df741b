/*
 * Runs a payment screen in one of three modes: an activation page offering card or Google Pay, a
 * card form that posts card details, or a WebView that loads a payment or details page.
 * newInstance packs the product term, product id, service flag and optional profile redirect into
 * a Bundle. onViewCreated reads them back, configures the WebView and its clients, then routes by
 * term to initActivationPage or webViewLoadUrl. Choosing card on the activation page leads through
 * payWithCreditCard to webViewLoadUrl, which picks the URL from the term and a stored country
 * code. onPageStarted sends analytics when the success page opens, and onPageFinished clears the
 * progress indicator; isloadingFinished, isPreload, payType and the shared companion flag
 * dontShowTabsOnEnd tie these steps together.
 */
package com.velrato.yammypremium.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.adapters.ActivationFacesAdapter
import com.velrato.yammypremium.cardform.Card
import com.velrato.yammypremium.cardform.CardForm
import com.velrato.yammypremium.cardform.OnPayBtnClickListner
import com.velrato.yammypremium.fragments.settings.ThanksFragment
import com.velrato.yammypremium.util.FontHelper
import com.velrato.yammypremium.util.containsTag
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.util.getDefaultLangCode
import com.velrato.yammypremium.util.getYamaxPricesV2
import com.velrato.yammypremium.utils.SharedPreferencesHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_billing.*
import org.jetbrains.anko.backgroundResource
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment whose mode is decided by the productTerm argument; the synthetic view properties it
 * uses (webview, includeV, toolbarTitle and others) come from the fragment_billing layout.
 */
class WebviewFragment: BaseFragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException,
     * and onViewCreated hides it straight away.
     */
    lateinit var cardForm: CardForm

    /**
     * Base for the card payment page; "payment/?Token=..." is appended to it in preLoadUrl and
     * webViewLoadUrl.
     */
    private val cardPayAPI = "https://site.example/"
    private val platronPayAPI = "https://api.site.example/"

    /**
     * Time in elapsedRealtime milliseconds of the last pay tap; a tap is acted on only when more
     * than 1000 ms have passed since then.
     */
    var mLastClickTime:Long = 0

    companion object {

        /**
         * Lives in the companion, so it is shared by every instance. It is set before the details
         * page is opened, read and then cleared by whichever instance runs onDestroy next.
         */
        var dontShowTabsOnEnd = false

        private const val TAG = "WebViewFrag"

        private const val PRODUCT_TERM = "product_term"
        private const val ARG_sourceDialogName = "sourceDialogName"
        private const val PRODUCT_AMOUNT = "product_amount"

        private const val PRODUCT_ID = "product_id"
        private const val PRODUCT_TYPE = "product_type"

        /**
         * Written only when newInstance gets showProfileAfterPayment = true.
         */
        private const val SHOUD_GO_TO_USER_EXTRA = "SHOUD_GO_TO_USER_EXTRA"
        private const val GO_TO_USER_ID_EXTRA = "GO_TO_USER_ID_EXTRA"

        /**
         * These two ids are the defaults newInstance picks from the term, and the click handlers
         * compare productId against them to choose the price shown.
         */
        private const val PRODUCT_ID_MONTH = "com.yammydating.services.yamax.monthstandart"

        private const val PRODUCT_ID_WEEK = "com.yammydating.services.yamax.weekly"

        const val PRODUCT_ID_PROMO = "com.yammydating.coins.promo"

        /**
         * A null productId is filled in from the term, a null productTypeIsService is stored as
         * false, and the user id is stored only when the redirect is requested and the id is
         * non-null.
         */
        fun newInstance(productTerm: String,
                        sourceDialogName: String,
                        productId: String? = null,
                        productTypeIsService: Boolean? = true,
                        showProfileAfterPayment: Boolean = false,
                        showProfileId: Long? = null,
                        productAmount: String? = null): WebviewFragment {
            val args = Bundle()
            args.putString(PRODUCT_TERM, productTerm)
            args.putString(PRODUCT_AMOUNT, productAmount)
            args.putString(ARG_sourceDialogName, sourceDialogName)
            var productIdDefined = productId
            if (productIdDefined == null) {
                // Example: term "week" gives the weekly id; "month", "card", "about" or any other
                // term gives the monthly id.
                productIdDefined = if (productTerm == "week") {
                    "com.yammydating.services.yamax.weekly"
                } else {
                    "com.yammydating.services.yamax.monthstandart"
                }
            }

            args.putString(PRODUCT_ID, productIdDefined)

            args.putBoolean(PRODUCT_TYPE, productTypeIsService ?: false)
            if (showProfileAfterPayment) {
                args.putBoolean(SHOUD_GO_TO_USER_EXTRA, true)
                showProfileId?.let { args.putLong(GO_TO_USER_ID_EXTRA, it) }
            }
            val fragment = WebviewFragment()
            fragment.arguments = args
            Log.d(TAG, ": NewInstance, args=" + args.toString())
            return fragment
        }
    }

    /**
     * All of these are filled from the arguments in onViewCreated, before any URL is built.
     */
    private var productTerm: String? = null
    private var productId: String? = null
    private var productTypeIsService: Boolean = true
    private var shouldGoToUser: Boolean? = null
    private var goToUserId: Long? = null
    private var productAmount: String? = null
    private var urlToLoad: String? = null
    private var sourceDialogName: String? = null
    /**
     * Set true by onPageFinished; webViewLoadUrl reads it to decide whether a preloaded page still
     * needs the progress indicator.
     */
    private var isloadingFinished = false
    /**
     * True only after preLoadUrl has started a load, so that webViewLoadUrl does not load the page
     * a second time; onViewCreated resets it to false.
     */
    private var isPreload = false

    /**
     * Toggled by the llGpay and llCard handlers; activateYaMax reads it to choose between the
     * Google Pay toast and payWithCreditCard.
     */
    private var isGpayActive = false

    private var isPayPalActive = false


    /**
     * onPageStarted checks for the success URL only while this is WEB; onViewCreated and a card
     * redirect both set it to WEB.
     */
    var payType = PAYTYPE.WEB

    /**
     * Inflates the layout and connects the card form's pay button to the card billing request,
     * whose reply decides between a redirect page, a completed order or an error toast.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_billing, container, false)
        cardForm = root.findViewById(R.id.card_form)
        cardForm.setAmount(productAmount)
        cardForm.payBtnClickListner = object : OnPayBtnClickListner {
            override fun onClick(card: Card?) {
                // Throttle: with a last tap at 5000 ms, a tap at 5600 ms gives 600, which is not
                // above 1000, so it is ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime > 1000) {
                    // Groups the digits into fours, e.g. "4111111111111111" becomes "4111 1111
                    // 1111 1111". A null card or number throws out of the click handler.
                    val cardNumber = card?.number?.chunked(4)?.joinToString(" ") ?:throw NullPointerException()
                    var payLang: String
                    // The language sent to the billing call is "gb" when the default code is "en",
                    // and the default code otherwise.
                    if (getDefaultLangCode()=="en")
                    {
                        payLang="gb"
                    }
                    else
                    {
                        payLang= getDefaultLangCode()
                    }
                    // Stored "bvsn" value, 0 when absent, passed through unchanged to the billing
                    // call.
                    val bvsn = SharedPreferencesHelper.get(App.applicationContext, "bvsn", 0)
                    // Requested on a new thread and observed on the main thread, so both handlers
                    // can change views directly.
                    yammyService.value.billingCardinity(payLang,
                            productId,
                            cardNumber,
                            card.name.toUpperCase(),
                            card.expMonth,
                            card.expYear,
                            card.cvc,
                            bvsn)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ response ->
                                showProgress(false)
                                // A redirect URL means the payment continues on a web page: the
                                // card form is swapped for the WebView, which loads that URL.
                                if (response.data?.redirectUrl != null) {
                                    payType = PAYTYPE.WEB
                                    cardForm.visibility = View.GONE
                                    webview.visibility = View.VISIBLE
                                    webview.loadUrl(response.data?.redirectUrl!!)
                                } else if (response.data?.orderId != null) {
                                    // An order id without a redirect counts as paid: a stats event
                                    // is sent and the user is taken back.
                                    App.sendStatsEvent(yammyService, "DialogPay", App.lastDialogEventArgName)

                                    // Returns to the "NewBillServFr" fragment when it is in the
                                    // back stack, otherwise makes a plain back step.
                                    if (mainActivity!!.supportFragmentManager.fragments.containsTag("NewBillServFr")) {
                                        goBack("NewBillServFr")
                                    } else {
                                        goBack()
                                    }
                                } else {
                                    App.toast(getString(R.string.cant_buy))
                                }
                            }, { error ->
                                showProgress(false)
                                Log.d(javaClass.name, "Can't billingCardinity" + error.message)
                            })
                }
                // Updated on every tap, including ignored ones, so taps that keep coming less than
                // a second apart are all ignored.
                mLastClickTime = SystemClock.elapsedRealtime()
            }
        }
        return root
    }

    /**
     * Builds the same card or details URL that webViewLoadUrl would, marks isPreload and starts
     * loading at once, so that a later webViewLoadUrl call only waits for it.
     */
    private fun preLoadUrl(productTerm: String?, payMethod: String) {
        when (productTerm) {
            "card", "week", "month", "trial" ->
                urlToLoad = cardPayAPI + "payment/?Token=" + loginService.value.accessToken +
                        "&ProductId=" + productId + "&Lang=" + getDefaultLangCode()
            else ->
                urlToLoad = apiChanger.getCurrentApi() +
                        "web/details?platform=android&serviceCode=yamax&productId=$productId&sourceDialogName=$sourceDialogName" +
                        "&Lang=" + getDefaultLangCode()
        }
        isPreload = true
        webview.loadUrl(urlToLoad!!)
    }

    /**
     * For "en" returns a fixed privacy policy page; for other languages returns the current API's
     * details page carrying the product id, source dialog name and language.
     */
    private fun getUserTermsUrlToLoad(): String{
        var url = if (getDefaultLangCode() == "en") {
            "https://site.example/Pages/PrivacyPolicy?lang=en"
        } else {
            apiChanger.getCurrentApi() +
                    "web/details?platform=android&serviceCode=yamax&productId=$productId&sourceDialogName=$sourceDialogName" +
                    "&Lang=" + getDefaultLangCode()
        }
        return url
    }

    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    private fun webViewLoadUrl(productTerm: String?, payMethod: String) {
        try {
            CookieManager.getInstance()

            // The activation page is removed from its parent, not just hidden, so the WebView is
            // left as the visible content.
            if (includeV.visibility == View.VISIBLE) {
                includeV.visibility = View.GONE
                (includeV.parent as ViewGroup).removeView(includeV)
            }
            // Card terms get a payment URL and the "payment" title. Every other term, such as
            // "about", gets the terms or details URL and the "details" title.
            when (productTerm) {
                "card", "week", "month", "trial" ->
                {
                    // These country codes are sent to the Tinkoff payment page
                    when (Prefs.getString("CountryCodeIP",   getDefaultLangCode()))
                    {
                        "be","kk","uk","ru" ->
                        {  urlToLoad = apiChanger.getCurrentApi()+"web/TinkoffPay?Token=" + loginService.value.accessToken +
                                "&ProductId=" + productId+"&sourceDialogName=" + sourceDialogName }
                        else ->
                        {
                            // Countries outside the listed codes use cardPayAPI with the language
                            // code. The listed ones use the current API's web payment path with
                            // the source dialog name.
                            urlToLoad = cardPayAPI+"payment/?Token=" + loginService.value.accessToken +
                                    "&ProductId=" + productId+"&Lang=" + getDefaultLangCode()
                        } }
                    val cookieManager = CookieManager . getInstance ()
                    cookieManager.acceptCookie()

                    toolbarTitle.text = getString(R.string.text_payment)
                }
                else -> {
                    urlToLoad = getUserTermsUrlToLoad()
                    toolbarTitle.text = getString(R.string.text_details)
                }
            }

            // After preLoadUrl the page is already loading, so only the progress indicator is
            // shown, and only while onPageFinished has not yet run.
            if (isPreload) {
                if (!isloadingFinished)
                {showProgress(true)}
            } else {
                webview.loadUrl(urlToLoad!!)

                CookieManager.getInstance().apply {
                    // The access token is also set as a cookie on the URL being loaded.
                    setCookie(urlToLoad, "Token=" + loginService.value.accessToken)
                    acceptThirdPartyCookies(webview)
                }

            }
            // Keeps the page at the top when content is swapped.
            webview.scrollTo(0, 0)
            Log.d(TAG, urlToLoad!!)

        } catch (e: Exception) {App.toast("Ошибка " + e.localizedMessage + " webViewLoadUrl")
        }

    }

    /**
     * Reads the arguments, configures the WebView, and then either builds the activation page or
     * loads a URL, depending on the term.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isPreload = false
        // Flag on GetYamaxFragment telling it that this screen has been shown.
        GetYamaxFragment.fromWebViewFragment = true

        productTerm = arguments?.getString(PRODUCT_TERM)
        productId = arguments?.getString(PRODUCT_ID)

        // Bundle.getBoolean returns false for a missing key, so the throw happens only when the
        // arguments Bundle itself is null.
        productTypeIsService = arguments?.getBoolean(PRODUCT_TYPE) ?:throw NullPointerException()
        shouldGoToUser = arguments?.getBoolean(SHOUD_GO_TO_USER_EXTRA, false)
        // Bundle.getLong returns 0 when the key was not stored, so goToUserId is 0 rather than
        // null without a redirect.
        goToUserId = arguments?.getLong(GO_TO_USER_ID_EXTRA)
        productAmount = arguments?.getString(PRODUCT_AMOUNT)
        sourceDialogName = arguments?.getString(ARG_sourceDialogName)

        // Every launch starts in WEB mode with the card form hidden; only a card billing response
        // switches views again.
        cardForm.visibility = View.GONE
        webview.visibility = View.VISIBLE
        payType = PAYTYPE.WEB
        webview.webChromeClient = WebChromeClient()
        webview.settings.javaScriptEnabled = true
        webview.settings.loadWithOverviewMode = true
        webview.settings.useWideViewPort = true
        webview.settings.defaultZoom = WebSettings.ZoomDensity.FAR
        // Hardware layer from API 19, software layer below
        if (Build.VERSION.SDK_INT >= 19) {
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        // onPageStarted turns a visit to the success page into analytics; onPageFinished marks
        // loading done.
        webview.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Log.d(TAG, "onPageStarted " + url)
                if (payType == PAYTYPE.WEB) {
                    // Reaching the PaySuccess page is treated as a completed purchase: a stats
                    // event is sent, then prices are fetched to tag the Firebase "PurchaseCC"
                    // event.
                    if (url!!.contains("api.site.example/web/PaySuccess")) {
                        App.sendStatsEvent(yammyService, "DialogPay", App.lastDialogEventArgName)

                        yammyService2.value.getServicesPrices(loginService.value.accessToken, getDefaultLangCode())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                                        { response ->
                                            val prices = response.data

                                            val bundleF = Bundle()

                                            // Only "week", "month" and "trial" add a price; for
                                            // any other term the event is logged with an empty
                                            // bundle.
                                            when (productTerm) {
                                                "week" -> {bundleF.putString("price", prices?.yamaxWeekly)}
                                                "month" -> {bundleF.putString("price", prices?.yamaxMonth)}
                                                "trial" -> {bundleF.putString("price", prices?.yamaxTrial)}
                                            }
                                            val firebaseAnaliticsInst = com.google.firebase.analytics.FirebaseAnalytics.getInstance(
                                                    App.applicationContext!!)
                                            firebaseAnaliticsInst.logEvent("PurchaseCC", bundleF)
                                        }
                                )
                    }
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                Log.d(TAG, "onPageFinished " + url)
                isloadingFinished = true
                showProgress(false)
                try {
                    // Any failure of the scroll is swallowed, so a finished load never throws from
                    // here.
                    webview?.scrollTo(0, 0)
                } catch (e: Exception) {
                }
            }
        }

        // Replaces the plain client set above, and turns the page's cancel alert into navigation.
        webview.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView?,
                                   url: String?,
                                   message: String?,
                                   result: JsResult?): Boolean {
                // The match is exact and case-sensitive. On a match the alert is cancelled, the
                // page blanked and the toolbar's left button clicked, which opens the user's
                // profile as set in onActivityCreated.
                if (message.equals("User has cancelled",ignoreCase = false)){
                    result?.cancel()
                    webview.loadUrl("about:blank")
                    toolbarPublicLeft.performClick()
                    return true
                }
                // Any other alert falls back to the default WebChromeClient handling.
                return super.onJsAlert(view, url, message, result)
            }
        }

        // Subscription terms show the activation page first; "card" and every other term load a
        // URL at once.
        if (payType == PAYTYPE.WEB) {
            when (productTerm) {
                "week", "month", "trial" ->
                    initActivationPage()
                else                  -> if (isPayPalActive) webViewLoadUrl(productTerm, "paypal") else webViewLoadUrl(productTerm, "pay")
            }
        }
        FontHelper.overrideTypeface(view)
    }

    /**
     * Shows the activation page, fills in prices, and wires the card, Google Pay, details and
     * activate buttons; highlighting and the shown price follow the selected method.
     */
    private fun initActivationPage() {

        includeV.visibility = View.VISIBLE
        rwFaces.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        rwFaces.adapter = ActivationFacesAdapter(App.isMale())

        // Asynchronous: tvStroke gets the month price and tvNormal the trial price, and the trial
        // price is cached in moneyZero for the card handler to restore later.
        getYamaxPricesV2(yammyService2, loginService) { it ->
            tvStroke.text = it?.yamaxMonth
            tvNormal.text = it?.yamaxTrial
            App.sStrings.moneyZero = it?.yamaxTrial
        }

        llCard.setOnClickListener {
            llGpay.backgroundResource = R.color.white
            leftWall.visibility = View.VISIBLE
            rightWall.visibility = View.GONE
            llCard.backgroundResource = R.drawable.pay_active_bg
            tvStroke.visibility = View.VISIBLE
            tvNormal.text = App.sStrings.moneyZero
            isGpayActive = false
            isPayPalActive = false
            // When a trial is available the trial price and the tvStroke price stay shown.
            // Otherwise the full price for the product id replaces it and tvStroke is hidden.
            if (App.isYaMaxTrialAvailable()) {} else {
                when (productId) {
                    PRODUCT_ID_MONTH -> tvNormal.text = App.sStrings.moneyMonth
                    PRODUCT_ID_WEEK -> tvNormal.text = App.sStrings.moneyWeek
                }
                tvStroke.visibility = View.GONE
            }
        }
        llGpay.setOnClickListener {
            llCard.backgroundResource = R.color.white
            leftWall.visibility = View.GONE
            rightWall.visibility = View.VISIBLE
            llGpay.backgroundResource = R.drawable.pay_active_bg
            tvStroke.visibility = View.GONE
            // Google Pay shows the week price for the weekly product and the month price for
            // everything else.
            if (productId == PRODUCT_ID_WEEK) {
                tvNormal.text = App.sStrings.moneyWeek
            } else {
                tvNormal.text = App.sStrings.moneyMonth
            }
            isGpayActive = true
            isPayPalActive = false
        }

        yaMaxMoreDetails.setOnClickListener {
            // Set before the new details instance is added, so the next onDestroy does not bring
            // the tabs back.
            dontShowTabsOnEnd = true
            // Term "about" is not a card term, so the new instance goes straight to the terms or
            // details URL.
            addFragment(WebviewFragment.newInstance("about", "GetYamaxFragment"), true, "WebviewFragment")
        }

        activateYaMax.setOnClickListener {
            // With Google Pay selected, only the popup is dismissed and a processing toast shown;
            // otherwise the card flow starts.
            if (isGpayActive) {
                methodTypePopup?.dismiss()

                App.toast(getString(R.string.billing_toast_payment_processing))
                productId?.contains("promo", true)
            } else {
                payWithCreditCard()
            }
        }

    }

    /**
     * Null until showMethodTypePopup creates it, so the dismiss calls elsewhere do nothing before
     * then.
     */
    private var methodTypePopup: Dialog? = null
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The toolbar's left button opens the user's profile; the JS cancel alert also triggers
        // it.
        mainActivity!!.setSupportActionBar(toolbar)
        mainActivity!!.supportActionBar!!.title = null
        toolbarPublicLeft.setOnClickListener { mainActivity!!.showMyProfileFragment() }
    }

    /**
     * onStart runs after onViewCreated, so the handlers set by initActivationPage are in place
     * when a click is simulated here.
     */
    override fun onStart() {
        super.onStart()
        showTabs(false)


        // The remote config value "card" or "gpay" preselects that method by clicking it; any
        // other value leaves the selection unchanged.
        val yaPromoPayMethod = FirebaseRemoteConfig.getInstance().getString("payment_type")

        when (yaPromoPayMethod) {
            "card"  -> this.view!!.findViewById<LinearLayout>(R.id.llCard).performClick()
            "gpay"  -> this.view!!.findViewById<LinearLayout>(R.id.llGpay).performClick()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tabs are restored unless a details page was just opened; the shared flag is cleared
        // either way.
        if (!dontShowTabsOnEnd) {
            showTabs(true)
        }
        dontShowTabsOnEnd = false
    }

    /**
     * On detach the public profile is refetched and cached in Prefs as JSON. The stored time is
     * elapsedRealtime, which counts from boot and is not wall-clock time.
     */
    override fun onDetach() {
        super.onDetach()

        yammyService.value.getPublicProfileInfoObservable(0, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { response ->
                            val gson = Gson()

                            val profilePublic = convertStringToProfile(response.data!!)
                            val pp = gson.toJson(profilePublic)

                            Prefs.putString("my_profile_public", pp)
                            Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                        },
                        { error ->
                            Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + error.message)
                            showProgress(false)
                        }
                )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }


    /**
     * Returning true marks the back press as handled after going back.
     */
    override fun onBackPressed(): Boolean {
        showProgress(false)
        goBack()
        return true
    }

    private fun showMethodTypePopup() {
        // A user with a saved card skips the dialog and goes straight to card payment.
        if (App.userHasCreditCard()) { payWithCreditCard() } else {
            // With no context the dialog is null, and every later ?. call on methodTypePopup does
            // nothing.
            val dialog: Dialog? = context?.let { Dialog(it) }
            methodTypePopup = dialog
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            methodTypePopup?.setCancelable(true)

            productId?.contains("promo", true)

            methodTypePopup?.setContentView(R.layout.dialog_for_billing_type_yamax)
            methodTypePopup?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            methodTypePopup?.window?.setDimAmount(0.2f)
            methodTypePopup?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT)

            // Both the back key and the cancel button dismiss the dialog and leave the screen.
            methodTypePopup?.setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    methodTypePopup?.dismiss()
                    goBack()
                    true
                } else false
            }

            val cancel = methodTypePopup?.findViewById<View>(R.id.cancel)
            val firstButtonText = methodTypePopup?.findViewById<View>(R.id.firstButtonText)
            val secondButtonText = methodTypePopup?.findViewById<View>(R.id.secondButtonText)

            cancel?.setOnClickListener {
                methodTypePopup?.dismiss()
                goBack()
            }

            firstButtonText?.setOnClickListener {
                methodTypePopup?.dismiss()

                App.toast(getString(R.string.billing_toast_payment_processing))
            }

            // The second button starts card payment; the first only dismisses the dialog and shows
            // a processing toast.
            secondButtonText?.setOnClickListener { payWithCreditCard() }

            methodTypePopup?.show()
        }
    }

    /**
     * Dismisses any method popup and then loads the card payment URL for the current term.
     * Exceptions become a toast.
     */
    private fun payWithCreditCard() {
        try {

            methodTypePopup?.dismiss()
            webViewLoadUrl(productTerm, "PlatronPay")
        }catch (e: Exception) {App.toast("Ошибка " + e.localizedMessage + " payWithCreditCard")
        }

    }

    /**
     * Sets the source, the decoded purchase name and the error text as Amplitude user properties,
     * then logs "Purchase error". The source is the tag of the fragment manager's last fragment,
     * or "" when it has no tag; last() needs the list to be non-empty.
     */
    private fun sendPurchaseErrorEvent(purchase_name: String?, error_text: String?) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("source", mainActivity!!.supportFragmentManager.fragments.last().tag ?: "")
            eventProperties.put("purchase_name", mainActivity!!.decodePurchaseName(purchase_name))
            eventProperties.put("error_text", error_text)

        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().setUserProperties(eventProperties)
        Amplitude.getInstance().logEvent("Purchase error")
    }

    /**
     * Sends the purchase token, sku, order id and bvsn as a receipt. On success it marks a
     * temporary premium window, refreshes the cached profile with yaMaxEnabled forced true, and
     * moves to ThanksFragment.
     */
    private fun sendDetailsAfterPurchase(token_: String,sku: String,orderId: String) {

        val bvsn = SharedPreferencesHelper.get(App.applicationContext, "bvsn", 0)
        yammyService2.value.googleReceipt(token_,sku,orderId,bvsn)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        { response ->

                            if (response.isStatus) {
                                val curTime = Calendar.getInstance()
                                // Stores the wall-clock time two minutes ahead in epoch
                                // milliseconds, e.g. a call at 12:00:00 stores the instant for
                                // 12:02:00.
                                curTime.add(Calendar.MINUTE, 2)
                                val tempYamaxTime = curTime.time
                                Prefs.putLong("tempYamaxEnabled", tempYamaxTime.time)
                                yammyService.value.getPublicProfileInfoObservable(0, 0)
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread()).subscribe(
                                                { response ->
                                                    val gson = Gson()
                                                    val profilePublic = convertStringToProfile(response.data!!)
                                                    // The flag is forced on before caching, so the local
                                                    // profile shows premium even when the server copy
                                                    // does not yet.
                                                    profilePublic!!.yaMaxEnabled = true
                                                    val pp = gson.toJson(profilePublic)

                                                    Prefs.putString("my_profile_public", pp)

                                                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                                                    App.toast(getString(R.string.billing_toast_purchase_successful))
                                                    methodTypePopup?.dismiss()
                                                    replaceFragment(
                                                            ThanksFragment.newInstance(false),
                                                            true)
                                                },
                                                { error ->
                                                    Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + error.message)
                                                    showProgress(false)
                                                })
                            } else {
                                // On a failed status the data is read as a string map. A missing
                                // "localized" key becomes the text "null" through toString.
                                val dataMap = response.data as Map<String, String>
                                val localized = dataMap["localized"]
                                App.toast(localized.toString())
                            }
                        },
                        { error ->
                            Log.d(javaClass.name, "Can't googleReceipt" + error.message)
                            App.toast(getString(R.string.text_error_sending_receipt))

                        }
                )
    }
}
