/*
 * Shows a paged promo screen for a paid subscription with two purchase cards, one monthly and one
 * weekly. onCreateView creates a BillingProcessor, and once it is ready onBillingInitialized asks
 * the store for both subscription listings; onSkuDetailsResponse then writes each store price into
 * its card. onViewCreated loads the service list, copies the first and fourth entries into the
 * fields, and wires both buttons to open the payment method picker with the stored item id, trial
 * flag and price. The companion flags are written by other screens and read in onStart, onStop and
 * onFragmentResumeFromBack to decide tab visibility and whether to leave.
 */
package com.velrato.yammypremium.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.amplitude.api.Amplitude
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import com.anjlab.android.iab.v3.SkuDetails
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.rd.animation.type.AnimationType
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.dialog.yamax.ScreenSlidePagerAdapter2
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.quick_pay.PaymentType
import com.velrato.yammypremium.util.FontHelper
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.getYamaxPricesV2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_get_yamax.*
import org.json.JSONException
import org.json.JSONObject

/**
 * currentPage supplies the list of page indices from which the starting page of the pager is
 * picked at random.
 */
class GetYamaxFragment(private val currentPage: GetYamaxPageEnum = GetYamaxPageEnum.ACTIVATED_YAMAX) : BaseFragment(),
    BillingProcessor.IBillingHandler, BillingProcessor.ISkuDetailsResponseListener {
    private var billingProcessor: BillingProcessor? = null
    private var infoDisposable: Disposable? = null
    /**
     * serviceId and isAutoprolongate are refilled from the cached profile on every onStart by
     * getYamaxInfo.
     */
    private var serviceId: Long = 0
    private var isAutoprolongate = true
    /**
     * status and status1 are what the month and week buttons pass as isTrial; status is also
     * written from the cached profile on each onStart, so whichever write runs last is the value a
     * click sends.
     */
    var status = false
    var status1 = false
    /**
     * Both item ids stay empty until the service list arrives, when they are set to the
     * subscription ids from string resources.
     */
    var itemId = ""
    var itemId1 = ""
    var ttl: String? = null
    var description: String? = null
    var price: String? = null
    var image: String? = null
    var details: String? = null

    var ttl1: String? = null
    var description1: String? = null
    var price1: String? = null
    var image1: String? = null
    var details1: String? = null

    /**
     * The pager adapter and the dot indicator both take this count, so the dots match the pages.
     */
    private val numPages = 6
    /**
     * Defaults to the class name and is replaced in onViewCreated for the four known sex and trial
     * combinations; every stats event carries it.
     */
    var eventArgName: String = javaClass.simpleName


    override fun onStart() {
        super.onStart()
        fromWebViewFragment = false
        showTabs(false)
        getYamaxInfo()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new BillingProcessor is created on each onCreateView, with this fragment as its
        // billing handler.
        initBilling()
        return inflater.inflate(R.layout.fragment_get_yamax, container, false)
    }

    private fun initBilling() {
        billingProcessor = BillingProcessor(requireContext(), null, this)
        billingProcessor?.isInitialized
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sendStartEvent()
        // The request runs on a new thread and delivers on the main thread; the button listeners
        // are attached only when entries 0 and 3 are both non-null, otherwise the buttons get no
        // click handler.
        yammyService.value.serviceListObservable
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                // the first service is the monthly subscription, the fourth the weekly one
                result.data?.get(0)?.let { data ->
                    ttl = data.title.toString()
                    description = data.description.toString()
                    price = data.priceFormatted.toString()
                    image = data.image?.url.toString()

                    details = data.details.toString()
                    status = data.isActive
                    itemId = requireContext().getString(R.string.subscription_monthstandart)
                    status = data.isTiralAvailable

                    result.data?.get(3)?.let { data1 ->
                        ttl1 = data1.title.toString()
                        description1 = data1.description.toString()
                        price1 = data1.priceFormatted.toString()
                        image1 = data1.image?.url.toString()
                        details1 = data1.details.toString()
                        status1 = data1.isActive
                        itemId1 = requireContext().getString(R.string.subscription_weekly)
                        status1 = data1.isTiralAvailable

                        Log.d("QUICK_PAY", "onViewCreated: " + data.price + "-" + price + " " + data1.price + "-" + price1)

                        mothBtn.setOnClickListener {
                            statsEvent("DialogClick")
                            // A click does nothing when the service has no price; otherwise the
                            // raw price becomes the integer amount.
                            data.price?.let {
                                getMainActivity()?.showSelectPaymentMethod(
                                    paymentType = PaymentType.CUSTOM,
                                    itemId = itemId,
                                    isTrial = status,
                                    amount = it.toInt()
                                ) {}
                            }
                        }

                        weekBtn.setOnClickListener {
                            statsEvent("DialogClick")
                            data1.price?.let {
                                getMainActivity()?.showSelectPaymentMethod(
                                    paymentType = PaymentType.CUSTOM,
                                    itemId = itemId1,
                                    isTrial = status1,
                                    amount = it.toInt()
                                ) {}
                            }
                        }
                    }
                }
            }, {
                Log.d(javaClass.name, "Can't serviceListObservable" + it.message)
            })

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        coontainerDialog.adapter = ScreenSlidePagerAdapter2(childFragmentManager, numPages)

        pageIndicator.count = numPages



        // The trial price from this second price request is stored app-wide in moneyZero and is
        // not shown by this screen.
        getYamaxPricesV2(yammyService2,
                loginService
            ) { response ->
                App.sStrings.moneyZero = response?.yamaxTrial
            }

        coontainerDialog.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the indicator in step with swipes; the other two callbacks do nothing.
                pageIndicator.selection = position
                Log.d("svcom", "page - $position")
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        pageIndicator.setAnimationType(AnimationType.NONE)
        // Setting any click listener, even null, makes the root view clickable, so taps on empty
        // areas are consumed here instead of reaching views underneath.
        view.setOnClickListener(null)
        // These are placeholder prices from app strings until the store prices arrive in
        // onSkuDetailsResponse.
        tvWeekPrice.text = App.sStrings.moneyWeek
        tvMonthPrice.text = App.sStrings.moneyMonth
        tvWeekName.text = getString(R.string.text_yamax1, "1")
        tvMonthName.text = getString(R.string.text_yamax2, "1")
        FontHelper.overrideTypeface(view)

        // Example: sex id 2 with no trial available gives "2_1", so events use "dialog-27"; any
        // other combination keeps the class name.
        val argTrial = if (App.isYaMaxTrialAvailable()) "0" else "1"
        val argSex = App.mySexId().toString()
        when ("${argSex}_${argTrial}") {
            "1_1" -> eventArgName = "dialog-1"
            "2_1" -> eventArgName = "dialog-27"
            "1_0" -> eventArgName = "dialog-20"
            "2_0" -> eventArgName = "dialog-43"
        }

        // Picks a random page from currentPage.page, then reports the show event with the argument
        // chosen above.
        coontainerDialog.currentItem = getRandom(currentPage.page)
        statsEvent("DialogShow")
    }

    private fun sendStartEvent() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("screen_type", "GetYaMax")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }

        Amplitude.getInstance().logEvent("YaMax screen view", eventProperties)
    }

    fun statsEvent(eventName: String) {
        // Only the show event records the argument as the last dialog shown.
        if (eventName == "DialogShow") App.setLastDialogEventArgName(eventArgName)
        App.sendStatsEvent(yammyService, eventName, eventArgName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getMainActivity()?.setSupportActionBar(toolbar)
        getMainActivity()?.supportActionBar?.title = null
        setListeners()
    }

    private fun setListeners() {
        toolbar.setNavigationOnClickListener {
            goBack()
        }
    }

    private fun getYamaxInfo() {
        // Reads the public profile that other code cached as JSON in preferences under
        // "my_profile_public".
        val profile = Gson().fromJson(Prefs.getString("my_profile_public", null), PublicProfile::class.java)
        status = profile.isYaMaxTrialAllowed
        isAutoprolongate = profile.isYaMaxAutoprolongates
        serviceId = profile.yaMaxEnabledServiceId
    }

    override fun onStop() {
        super.onStop()
        infoDisposable?.dispose()
        // When showingTabsOnStop is set, tabs stay hidden for this one stop; the flag is then
        // cleared, so the next stop shows them again.
        if (!showingTabsOnStop) {
            showTabs(true)
        } else showTabs(false)
        showingTabsOnStop = false
    }

    override fun onFragmentResumeFromBack() {
        // Returning from the web view after the subscription has become enabled closes this
        // screen.
        if (App.isYaMaxEnabled() && fromWebViewFragment) {
            goBack()
        }
    }

    override fun onBillingInitialized() {
        // Each subscription id is requested separately, so onSkuDetailsResponse may be called once
        // per id.
        billingProcessor?.getSubscriptionListingDetailsAsync(
                requireContext().resources.getString(R.string.subscription_monthstandart), this)
        billingProcessor?.getSubscriptionListingDetailsAsync(
                requireContext().resources.getString(R.string.subscription_weekly), this)
    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
    }

    override fun onProductPurchased(productId: String, details: PurchaseInfo?) {
    }

    override fun onPurchaseHistoryRestored() {
    }

    override fun onSkuDetailsResponse(products: List<SkuDetails>?) {
        // Products are matched by id against the two subscription ids; a match shows its store
        // price and hides its progress bar, anything else is only logged.
        products?.forEach {
            if (it.productId == requireContext().getString(R.string.subscription_monthstandart)) {
                cardPriceEnabled(
                        subscribePrice = tvMonthPrice,
                        subscribeButton = mothBtn,
                        price = it.priceText
                )
                monthPurchaseProgressBar.visibility = View.GONE
            } else if (it.productId == requireContext().getString(R.string.subscription_weekly)) {
                cardPriceEnabled(
                        subscribePrice = tvWeekPrice,
                        subscribeButton = weekBtn,
                        price = it.priceText
                )
                weekPurchaseProgressBar.visibility = View.GONE
            } else {
                Log.e("LOG_TAG", it.productId)
            }
        } ?: Log.e("LOG_TAG", "products is null")
    }

    override fun onSkuDetailsError(error: String?) {
    }

    private fun cardPriceEnabled(subscribePrice: TextView?, subscribeButton: CardView, price: String) {
        // Full alpha marks the card as active once its store price is known.
        subscribeButton.alpha = 1f
        subscribePrice?.apply {
            visibility = View.VISIBLE
            text = price
        }
    }

    private fun getRandom(value: List<Int>): Int {
        // Returns a random element of the list; an empty list throws NoSuchElementException.
        return value.shuffled().last()
    }

    companion object {
        /**
         * Process-wide flags written by other screens; they outlive any single instance of this
         * fragment.
         */
        var fromWebViewFragment = false
        var showingTabsOnStop = false
        const val LOG_TAG = "GetYamaxFragm"
    }
}

/**
 * Lets callers set showingTabsOnStop through the companion before navigating away from this
 * screen.
 */
fun GetYamaxFragment.Companion.setShowingTabsOnStop(v: Boolean) { showingTabsOnStop = v }
