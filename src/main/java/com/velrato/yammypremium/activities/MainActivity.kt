/*
 * The bottom-tab shell of the signed-in app. onCreate binds the views and tabs, observes the
 * maintenance flag, and attaches itself to the shared PaymentHelper. It then reads notification
 * extras and picks the first screen: a logged-in user goes through checkFillProfile, an
 * AUTH_SCREEN extra opens that screen, and anyone else is sent to RegistrationActivity. Root
 * screens go through hardReplaceFragment, which holds them in pendingRootFragment while the state
 * is saved; onPostResume then shows them. The four profile requests share one Disposable and the
 * badge request has its own, so a new request cancels the one still running. A purchase keeps its
 * plan callback until onPurchaseSuccess runs it or onPurchaseFailed drops it.
 */
package com.velrato.yammypremium.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kodein.Instance
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.SelectPaymentFragment
import com.velrato.yammypremium.fragments.BaseFragment
import com.velrato.yammypremium.fragments.HotPageFragment
import com.velrato.yammypremium.fragments.activity_line.FragmentActivityLineNew
import com.velrato.yammypremium.fragments.chat.ChatFragment
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.fragments.main.edit_profile.FragmentMyNameAge2
import com.velrato.yammypremium.fragments.main.edit_profile.NewMyProfileFragment
import com.velrato.yammypremium.fragments.payment.QuickPayWebActivity
import com.velrato.yammypremium.fragments.settings.ServicesCoinsDetailsFragment2
import com.velrato.yammypremium.fragments.settings.VerificationFragment
import com.velrato.yammypremium.helper.PaymentHelper
import com.velrato.yammypremium.helper.PaymentProcessor
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PrivateProfile
import com.velrato.yammypremium.models.payment.PaymentDetails
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.network.quick_pay.PaymentType
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.util.getYamaxPrices
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import com.velrato.yammypremium.viewModels.MainActivityViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The activity that hosts every signed-in screen in R.id.placeholder, under the five bottom tabs
 * (search, faces, bell, chat, profile). Notification extras arrive on its intent (from a system
 * notification or forwarded by RegistrationActivity) or by the "custom-event-name" local
 * broadcast; either shows a snackbar whose click ShowSnackClickListener routes by eventType.
 */
class MainActivity : AppCompatActivity(), PaymentProcessor {

    /**
     * The services below are Kodein lookups wrapped in Lazy. None of them is resolved until its
     * .value is first read.
     */
    private val kodein = LazyKodein(appKodein)
    /**
     * Public, because getYamaxPrices receives the Lazy itself rather than the service.
     */
    val yammyService: Lazy<YammyService> = kodein.Instance(YammyServiceReference())
    val yammyService2: Lazy<YammyService2> = kodein.Instance(YammyService2Reference())
    private val loginService: Lazy<LoginService> = kodein.Instance(LoginServiceReference())
    /**
     * PaymentHelper is a process-wide singleton (see KodeinInit). Each MainActivity points it at
     * itself in onCreate, and onDestroy hands it back only if no newer instance has taken it.
     */
    private val paymentHelper: Lazy<PaymentHelper> = kodein.Instance(PaymentHelperReference())

    val gson = Gson()
    lateinit var viewModel: MainActivityViewModel

    /**
     * The screen this activity last put into the placeholder. After recreation it is re-read from
     * the fragment manager, and after a back pop onFragmentBack refreshes it.
     */
    var fragment: Fragment? = null
    // Java-style forms of fragment used by the activity-line and hot-page helpers
    @JvmName("getFragmentValue") fun getFragment() = fragment
    @JvmName("setFragmentValue") fun setFragment(f: Fragment?) { fragment = f }

    var progressView: FrameLayout? = null
    var bottomTabs: View? = null
    lateinit var imgSearch: ImageView
    lateinit var imgFaces: ImageView
    lateinit var imgBell: ImageView
    lateinit var imgChat: ImageView
    lateinit var imgProfile: ImageView
    private var tvBellBadge: TextView? = null
    private var tvChatBadge: TextView? = null

    // Notification state, read from the intent extras and the local broadcast
    var eventType: String? = null
    var fromUserId: String? = null
    var usName: String? = null
    var usImage: String? = null
    var prCount: String = ""
    /**
     * These four fields and prCount default to "" rather than null. readNotificationExtras also
     * falls back to "" when the extra is missing.
     */
    var fitst: String = ""
    var second: String = ""
    var third: String = ""
    var fourth: String = ""
    var titleNotification: String? = null
    var imgUrl: String? = null
    var idNotification: String? = null
    var mLastClickTime: Long = 0

    /**
     * Each field holds one request in flight. Assigning a new request disposes the old one, and
     * onDestroy disposes both, so no answer is delivered after destruction. disposableProfile is
     * shared by four methods, so starting any profile request cancels another one still running.
     */
    private var disposableBadges: Disposable? = null
    private var disposableProfile: Disposable? = null

    // A root screen asked for while the state was saved, shown when the activity resumes
    private var pendingRootFragment: Fragment? = null

    // The plan callback of the purchase in progress, run once the purchase succeeds
    private var applySelectedPlan: (() -> Unit)? = null
    /**
     * Replaced on each onGooglePaySelected call. Keeping the reference here keeps the latest
     * handler reachable from the activity.
     */
    private var billingHandler: ServicesCoinsDetailsFragment2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any of the findViewById calls below can find their views.
        setContentView(R.layout.activity_main)

        progressView = findViewById(R.id.progressView)
        bottomTabs = findViewById(R.id.bottomTabs)
        imgSearch = findViewById(R.id.imgSearch)
        imgFaces = findViewById(R.id.imgFaces)
        imgBell = findViewById(R.id.imgBell)
        imgChat = findViewById(R.id.imgChat)
        imgProfile = findViewById(R.id.imgProfile)
        tvBellBadge = findViewById(R.id.tvBellBadge)
        tvChatBadge = findViewById(R.id.tvChatBadge)

        imgSearch.setOnClickListener { hardReplaceFragment(HomeFragment.newInstance()) }
        imgFaces.setOnClickListener { showHotFragment() }
        imgBell.setOnClickListener { showLineFragment() }
        imgChat.setOnClickListener { hardReplaceFragment(ChatFragment()) }
        imgProfile.setOnClickListener { showMyProfileFragment() }

        // ViewModelProviders returns the same ViewModel across configuration changes. Observing
        // with this removes the observer when the activity is destroyed.
        viewModel = ViewModelProviders.of(this).get(MainActivityViewModel::class.java)
        viewModel.isMaintenanceGoing.observe(this, MaintenanceObserver(this))

        // Taking over the singleton here means payment results reach the newest MainActivity.
        paymentHelper.value.activity = this
        paymentHelper.value.processor = this

        // Remote config values (payment_type, inapp_launching_android) are read by the fragments
        val remoteConfig = Firebase.remoteConfig
        // The activity-scoped listener is removed when this activity stops, so a late fetch does
        // not call back into a stopped screen.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings(RemoteConfigSettingsAction))
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, ConfigFetchListener)

        readNotificationExtras(intent)

        // On a fresh start the first screen is chosen here. On recreation the fragment manager
        // restores the placeholder itself.
        if (savedInstanceState == null) {
            if (loginService.value.isLoggedIn()) {
                checkFillProfile()
                // The YaMax price texts the offers show (App.sStrings, cleared at logout)
                getYamaxPrices(yammyService) { prices -> prices?.let { App.sStrings.setMoney(it.YaMaxShort, it.YaMaxLong, it.YaMaxOld) } }
            } else if (intent.getStringExtra(RegistrationActivity.AUTH_SCREEN) != null) {
                // A sign-in, sign-up or reset screen that RegistrationActivity links to, with the
                // intent's extras as its arguments.
                bottomTabs?.visibility = View.GONE
                // instantiate builds the named class through its no-argument constructor and
                // throws if the name is not a loadable Fragment. The whole intent bundle,
                // including AUTH_SCREEN, becomes the screen's arguments.
                hardReplaceFragment(supportFragmentManager.fragmentFactory.instantiate(classLoader,
                        intent.getStringExtra(RegistrationActivity.AUTH_SCREEN)!!).apply { arguments = intent.extras })
            } else {
                // finish() does not stop onCreate, so the return is what keeps the snackbar from
                // appearing on a closing activity.
                startActivity(Intent(this, RegistrationActivity::class.java))
                finish()
                return
            }
        } else {
            // Only the field is re-synced here, because the fragment manager has already recreated
            // the screen.
            fragment = supportFragmentManager.findFragmentById(R.id.placeholder)
        }
        // eventType stays null when no intent so far has carried an EventType extra, so a plain
        // launch shows no snackbar.
        if (eventType != null) showNotificationSnack()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, later getIntent() calls would still return the launch intent and its
        // extras.
        setIntent(intent)
        readNotificationExtras(intent)
        if (eventType != null) {
            // A tap on a system notification: the cached profiles are refreshed (events 50-99
            // change them), then the snackbar offers the screen of the event.
            if (loginService.value.isLoggedIn()) {
                disposableProfile?.dispose()
                // zipWith emits only after both requests have answered, combined by
                // NewIntentZipFunction. If either request fails, PrivateProfileErrorLogger runs
                // and nothing is cached.
                disposableProfile = yammyService.value.getPrivateProfileInfoObservable(0L)
                        .zipWith(yammyService.value.getPublicProfileInfoObservable(0L, 0), NewIntentZipFunction<Any, Any, Any>())
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ pair ->
                            @Suppress("UNCHECKED_CAST")
                            val responses = pair as Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>>
                            // Each half is cached only if its status is set and its data is
                            // non-null. The public profile arrives as a String and is converted
                            // before being stored as JSON.
                            if (responses.first.isStatus && responses.first.data != null)
                                Prefs.putString("my_profile_private", gson.toJson(responses.first.data))
                            if (responses.second.isStatus && responses.second.data != null) {
                                Prefs.putString("my_profile_public", gson.toJson(convertStringToProfile(responses.second.data!!)))
                                Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                            }
                            // This time is stamped even when the private half was rejected.
                            // elapsedRealtime counts from boot, so these stamps compare only
                            // within one boot.
                            Prefs.putLong("time_of_update_private", SystemClock.elapsedRealtime())
                        }, PrivateProfileErrorLogger)
            }
            // The snackbar appears at once; it does not wait for the refresh above.
            showNotificationSnack()
        }
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered only from onStart to onStop, so in-app pushes update the
        // activity only while it is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, IntentFilter("custom-event-name"))
        // Badges are refreshed on every return to the foreground, but only for a logged-in user.
        if (loginService.value.isLoggedIn()) updateBadges()
    }

    override fun onPostResume() {
        super.onPostResume()
        // Only the last deferred root is kept, because each deferred call overwrites the field.
        // For example, two tab taps while the state is saved show only the second screen.
        val pending = pendingRootFragment ?: return
        // The field is cleared before the replace, since transactions are allowed again at this
        // point.
        pendingRootFragment = null
        hardReplaceFragment(pending)
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableBadges?.dispose()
        disposableProfile?.dispose()
        // The identity check matters because a recreated activity's onCreate can run before the
        // old instance's onDestroy. Clearing the fields unconditionally would detach the new
        // owner.
        if (paymentHelper.value.activity === this) {
            paymentHelper.value.activity = null
            paymentHelper.value.processor = null
        }
    }

    /**
     * An in-app push: the badges are refreshed and the snackbar offers the event's screen.
     */
    private val notificationReceiver = object : BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so the views can be touched directly.
        override fun onReceive(context: Context, intent: Intent) {
            readNotificationExtras(intent)
            // Badges refresh on every broadcast, including ones without an EventType.
            updateBadges()
            if (eventType != null) showNotificationSnack()
        }
    }

    private fun readNotificationExtras(intent: Intent?) {
        val bundle = intent?.extras ?: return
        // Without an EventType extra nothing is overwritten, and the fields keep the values of the
        // last notification read.
        if (bundle.get("EventType") == null) return
        // Values are read with get(...)?.toString(), so extras sent as numbers or as strings both
        // arrive as text.
        eventType = bundle.get("EventType")?.toString()
        fromUserId = bundle.get("FromUserId")?.toString()
        usName = bundle.get("UsernameForDialog")?.toString()
        usImage = bundle.get("UserImageForDialog")?.toString()
        prCount = bundle.get("CountForDialog")?.toString() ?: ""
        fitst = bundle.get("FirstForDialog")?.toString() ?: ""
        second = bundle.get("SecondForDialog")?.toString() ?: ""
        third = bundle.get("ThirdForDialog")?.toString() ?: ""
        fourth = bundle.get("FourthForDialog")?.toString() ?: ""
        titleNotification = bundle.get("Title")?.toString()
        imgUrl = bundle.get("MediaUrl")?.toString()
        idNotification = bundle.get("Id")?.toString()
    }

    private fun showNotificationSnack() {
        // A null or empty title falls back to the same string as the action label.
        val text = if (titleNotification.isNullOrEmpty()) getString(R.string.open) else titleNotification!!
        // The placeholder is used as the anchor view; Snackbar finds a suitable parent from it.
        Snackbar.make(findViewById(R.id.placeholder), text, Snackbar.LENGTH_LONG)
                .setAction(R.string.open, ShowSnackClickListener(this))
                .show()
    }

    /**
     * Shows fragment in the placeholder as a new root: the back stack is cleared.
     */
    fun hardReplaceFragment(fragment: Fragment) {
        // A commit after onSaveInstanceState would throw IllegalStateException, so the screen
        // waits for onPostResume instead.
        if (supportFragmentManager.isStateSaved) {
            pendingRootFragment = fragment
            return
        }
        this.fragment = fragment
        // Popping inclusively from null empties the whole back stack. Back from the new root then
        // reaches super.onBackPressed and leaves the activity.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The tag is the simple class name, for example "HomeFragment". onGooglePaySelected reads
        // the last fragment's tag as the purchase source.
        supportFragmentManager.beginTransaction()
                .replace(R.id.placeholder, fragment, fragment.javaClass.simpleName)
                .commit()
    }

    fun showHotFragment() {
        hardReplaceFragment(HotPageFragment())
    }

    fun showLineFragment() {
        hardReplaceFragment(FragmentActivityLineNew.newInstance(0, false, 0L, "", "", "", "", "", "", ""))
    }

    fun showMyProfileFragment() {
        hardReplaceFragment(NewMyProfileFragment())
    }

    /**
     * The profile could not be read: the user fills the name, age and sex screen again.
     */
    fun showNullProfileActivity() {
        hardReplaceFragment(FragmentMyNameAge2())
    }

    /**
     * Opens the verification screen for a verification-status event, after refreshing the cached
     * public profile that holds the status.
     */
    fun getVerifiedStatus() {
        disposableProfile?.dispose()
        disposableProfile = yammyService.value.getPublicProfileInfoObservable(0L, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    if (!response.isStatus || response.code == 500 || response.code == 400) {
                        setOnMaintenance()
                    } else if (response.data != null) {
                        Prefs.putString("my_profile_public", gson.toJson(convertStringToProfile(response.data!!)))
                        Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                    }
                    // Unlike a tab switch, this screen is pushed onto the back stack, so back
                    // returns to where it was opened.
                    fragment = VerificationFragment()
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.placeholder, fragment!!, "VerifyFragment")
                            .addToBackStack(null)
                            .commit()
                }, PrivateProfileErrorLogger)
    }

    /**
     * A profile event (50-99): both profiles are fetched again and cached, then my profile opens
     * (ProfileSnackConsumer).
     */
    fun whereFrom(response: ModelSimpleResponse<Any>) {
        // The response passed in is checked before any request, and a failed one stops here.
        if (!response.isStatus || response.code == 500 || response.code == 400) {
            setOnMaintenance()
            return
        }
        disposableProfile?.dispose()
        // This is the same zip of both profiles as in onNewIntent, handed to ProfileSnackConsumer.
        // Errors go to ShowSnackErrorLogger.
        disposableProfile = yammyService.value.getPrivateProfileInfoObservable(0L)
                .zipWith(yammyService.value.getPublicProfileInfoObservable(0L, 0), ShowSnackZipFunction<Any, Any, Any>())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ pair ->
                    @Suppress("UNCHECKED_CAST")
                    ProfileSnackConsumer(this).accept(pair as Pair<ModelSimpleResponse<PrivateProfile>, ModelSimpleResponse<String>>)
                }, ShowSnackErrorLogger)
    }

    /**
     * After sign-in: a profile without name, birth date or sex goes to the filling screen,
     * otherwise the start tab (search) opens.
     */
    fun checkFillProfile() {
        // The progress view stays up until either the success or the error path hides it.
        progressView?.visibility = View.VISIBLE
        // The tabs open screens that read the saved profile: hidden until it is saved.
        bottomTabs?.visibility = View.GONE
        disposableProfile?.dispose()
        disposableProfile = yammyService.value.getPublicProfileInfoObservable(0L, 0)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    progressView?.visibility = View.GONE
                    // Any failure, or missing data, leads to maintenance with the tabs still
                    // hidden.
                    if (!response.isStatus || response.code == 500 || response.code == 400 || response.data == null) {
                        setOnMaintenance()
                        return@subscribe
                    }
                    // The profile is converted once; the same object is cached and checked.
                    val profile = convertStringToProfile(response.data!!)
                    Prefs.putString("my_profile_public", gson.toJson(profile))
                    // Signed in: the next start goes on here (RegistrationActivity).
                    SharedPreferencesHelper.put(this, "reg_autorized", true)
                    Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())
                    // For example, a profile with firstName "" or sexId 0 goes to
                    // FragmentMyNameAge2 with the tabs kept hidden. Only a complete profile shows
                    // the tabs and opens search.
                    if (profile.firstName.isNullOrEmpty() || profile.birthDate == null || profile.sexId == 0) {
                        bottomTabs?.visibility = View.GONE
                        hardReplaceFragment(FragmentMyNameAge2())
                    } else {
                        bottomTabs?.visibility = View.VISIBLE
                        hardReplaceFragment(HomeFragment.newInstance())
                    }
                }, { e ->
                    progressView?.visibility = View.GONE
                    Log.d("MA", "Can't getPublicProfileInfoObservable" + e.message)
                    setOnMaintenance()
                })
    }

    /**
     * Unread counts on the bell (all events) and chat tabs; 0 hides the counter.
     */
    fun updateBadges() {
        // This is called from onStart, onBackPressed and the receiver. Disposing first means only
        // the newest answer sets the counts.
        disposableBadges?.dispose()
        disposableBadges = yammyService.value.getBadges()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (!result.isStatus || result.code == 500 || result.code == 400) {
                        setOnMaintenance()
                    }
                    val data = result.data ?: return@subscribe
                    // A null count is treated as 0, which hides that badge.
                    showBadge(tvBellBadge, data.all ?: 0)
                    showBadge(tvChatBadge, data.chats ?: 0)
                }, BadgesErrorConsumer)
    }

    private fun showBadge(view: TextView?, count: Int) {
        // For example, 3 shows "3"; 0 or a negative count hides the view.
        if (count > 0) {
            view?.text = count.toString()
            view?.visibility = View.VISIBLE
        } else {
            view?.visibility = View.GONE
        }
    }

    /**
     * After a back-stack pop: the fragment now in the placeholder becomes current and is told it
     * came back.
     */
    fun onFragmentBack() {
        val current = supportFragmentManager.findFragmentById(R.id.placeholder)
        if (current != null) fragment = current
        // Notified as BaseFragment.goBack notifies the visible fragment when it has no MainActivity.
        (current as? BaseFragment)?.onAppeared()
        // An exception in the screen's own handler is logged, so back navigation still completes.
        try {
            (current as? BaseFragment)?.onFragmentResumeFromBack()
        } catch (e: Exception) {
            Log.e("MainActivity", ": onFragmentBack()", e)
        }
    }

    override fun onBackPressed() {
        val current = supportFragmentManager.findFragmentById(R.id.placeholder)
        // The current screen gets the back press first, and returning true consumes it.
        if (current is BaseFragment && current.onBackPressed()) return
        if (supportFragmentManager.backStackEntryCount > 0) {
            updateBadges()
            // The immediate pop runs synchronously, so onFragmentBack already finds the new top
            // screen.
            supportFragmentManager.popBackStackImmediate()
            onFragmentBack()
        } else {
            super.onBackPressed()
        }
    }

    fun setOnMaintenance() {
        viewModel.setOnMaintenance()
    }

    /**
     * The analytics name of a store product id: the known products by name, any other id as is.
     */
    fun decodePurchaseName(productId: String?): String {
        // Cases are compared in order against the localized resource texts. For example, an id
        // equal to the subscription_weekly text gives "yamax_week", and an unknown id "abc" is
        // returned as "abc".
        return when (productId) {
            null -> ""
            getString(R.string.purchase_dostupny) -> "coins_affordable"
            getString(R.string.purchase_prostoy) -> "coins_simple"
            getString(R.string.purchase_vigodny) -> "coins_profit"
            getString(R.string.subscription_weekly) -> "yamax_week"
            getString(R.string.subscription_monthstandart) -> "yamax_month"
            else -> productId
        }
    }

    /**
     * Lets the user pick card or store payment for itemId; applySelectedPlan runs once the
     * purchase succeeds.
     */
    fun showSelectPaymentMethod(paymentType: PaymentType, itemId: String, isTrial: Boolean, amount: Int, applySelectedPlan: () -> Unit) {
        // Each call replaces the callback, so only the latest purchase's plan can run.
        this.applySelectedPlan = applySelectedPlan
        // For example, CUSTOM with amount 300 charges 300, while any other type charges its own
        // amount and ignores the argument.
        val price = if (paymentType == PaymentType.CUSTOM) amount else paymentType.amount
        SelectPaymentFragment { method ->
            when (method) {
                SelectPaymentFragment.PaymentMethod.GOOGLE_PAY ->
                    paymentHelper.value.showPaymentWindow(paymentType, itemId, isTrial, price, applySelectedPlan)
                // The card path does not finish here: onCardPaySelected opens the web payment, and
                // its result comes back through onActivityResult.
                SelectPaymentFragment.PaymentMethod.CREDIT_CARD -> {
                    showLoading()
                    paymentHelper.value.paymentRepo.makePayment(price, { details ->
                        hideLoading()
                        onCardPaySelected(details, itemId)
                    }, { message ->
                        hideLoading()
                        // A null message from the repository falls back to the generic purchase
                        // error.
                        onPurchaseFailed(message ?: getString(R.string.billing_toast_purchase_error))
                    })
                }
            }
        }.show(supportFragmentManager, "SelectPaymentFragment")
    }

    override fun onGooglePaySelected(productID: String, status: Boolean) {
        // The source is the tag of the last added fragment, or "" when there is none.
        val source = supportFragmentManager.fragments.lastOrNull()?.tag ?: ""
        // The handler's success lambda reports with an empty token and order id, which
        // onPurchaseSuccess ignores.
        billingHandler = ServicesCoinsDetailsFragment2(this, productID, yammyService.value, yammyService2.value, status, source) {
            onPurchaseSuccess("", productID, "")
        }
    }

    override fun onCardPaySelected(details: PaymentDetails, productId: String) {
        QuickPayWebActivity.openQuickPayPaymentWindow(this, details, productId)
    }

    override fun onPurchaseFailed(message: String) {
        hideLoading()
        // The callback is dropped so a later success cannot apply the plan of this failed
        // purchase.
        applySelectedPlan = null
        App.toast(message)
    }

    override fun onPurchaseSuccess(purchaseToken: String, productId: String, orderId: String) {
        hideLoading()
        // The callback is invoked at most once, because it is cleared right after.
        applySelectedPlan?.invoke()
        applySelectedPlan = null
    }

    override fun showLoading() {
        progressView?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressView?.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == QuickPayWebActivity.QUICKPAY_INTENT_CODE) {
            val extras = data?.extras
            // A result without extras, for example when the web page is left with back, counts as
            // cancelled.
            if (extras == null) {
                onPurchaseFailed("Purchase canceled")
                return
            }
            // Bundle.getInt gives 0 for a missing id or amount.
            val details = PaymentDetails(extras.getInt(QuickPayWebActivity.PAYMENT_ID), extras.getInt(QuickPayWebActivity.PAYMENT_AMOUNT))
            paymentHelper.value.handleResult(details, resultCode, extras.getString(QuickPayWebActivity.PRODUCT_ID) ?: "")
        } else if (requestCode shr 16 == 0) {
            // A result of what a shown screen started from this activity (the SDKs' sign-ins);
            // those it started itself reach it through super.
            supportFragmentManager.findFragmentById(R.id.placeholder)?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Full-screen viewer of the chat photos urls, opened at index; the save button hands the shown
     * photo's url to saveCallback.
     */
    @SuppressLint("InflateParams")
    fun dialog(urls: MutableList<String>, index: Int, saveCallback: ((String?) -> Unit)?) {
        // Each call builds a new full-screen dialog, so nothing is reused between viewers.
        val photoDialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        photoDialog.setContentView(R.layout.dialog_photo_viewer)
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val rvPhotos = photoDialog.findViewById<RecyclerView>(R.id.rvPhotoViewer)
        rvPhotos.layoutManager = layoutManager
        rvPhotos.adapter = PhotoViewerAdapter(urls)
        // The snap helper settles on one photo per swipe, so the first visible position is the
        // shown photo.
        PagerSnapHelper().attachToRecyclerView(rvPhotos)
        // A negative index leaves the viewer on the first photo.
        if (index >= 0) layoutManager.scrollToPosition(index)
        val imgSave = photoDialog.findViewById<ImageView>(R.id.imgPhotoSave)
        // With no saveCallback the save button is hidden.
        imgSave.visibility = if (saveCallback == null) View.GONE else View.VISIBLE
        imgSave.setOnClickListener {
            val position = layoutManager.findFirstVisibleItemPosition()
            // findFirstVisibleItemPosition gives -1 when nothing is laid out, and the opening
            // index is used instead. getOrNull then passes null if that index is also outside the
            // list, for example -1.
            val shown = if (position in urls.indices) position else index
            saveCallback?.invoke(urls.getOrNull(shown))
        }
        photoDialog.findViewById<ImageView>(R.id.imgPhotoClose).setOnClickListener { photoDialog.dismiss() }
        photoDialog.show()
    }
}
