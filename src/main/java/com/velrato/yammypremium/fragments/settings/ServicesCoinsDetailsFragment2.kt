/*
 * Runs a single Google Play purchase or subscription through the anjlab BillingProcessor, then
 * reports the outcome to analytics and to the backend. Creating the object also creates the
 * processor. When billing initializes, the product id picks which flow to launch, and listing
 * details are requested at the same time. Their price and currency feed the later events. After a
 * successful purchase, the receipt goes through yammyService2, and only if the backend accepts it
 * is the cached public profile refreshed and the item consumed. The optional callback is invoked
 * on the billing error path and when the receipt request finishes.
 */
package com.velrato.yammypremium.fragments.settings

import android.os.SystemClock
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustPlayStoreSubscription
import com.amplitude.api.Amplitude
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import com.anjlab.android.iab.v3.SkuDetails
import com.appsflyer.AppsFlyerLib
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import com.velrato.yammypremium.network.YammyService
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.util.convertStringToProfile
import com.velrato.yammypremium.utils.SharedPreferencesHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class ServicesCoinsDetailsFragment2 (
        val mainActivity: MainActivity,
        var productId: String,
        val yammyService: YammyService,
        val yammyService2: YammyService2,
        val isTrialAvailable: Boolean,
        val source: String = "",
        private val callback: (() -> Unit)? = null)
    : BillingProcessor.IBillingHandler, BillingProcessor.ISkuDetailsResponseListener {

    /**
     * This object is registered as the IBillingHandler, so the processor reports initialization,
     * purchases and errors through the overrides below.
     */
    private var bp: BillingProcessor = BillingProcessor(mainActivity, null, this)
    private var readyToPurchase: Boolean = false
    /**
     * Price and currency keep these defaults until onSkuDetailsResponse fills them, and every
     * event logged before then carries the defaults.
     */
    private var price: Double = 0.00
    private var currency: String = "ХЗ"

    init {
        bp.isInitialized
    }

    override fun onBillingInitialized() {
        readyToPurchase = true

        // Ids equal to the three in-app resources start a one-time purchase, and the two
        // subscription ids start a subscription. Any other id launches nothing.
        if (productId == mainActivity.resources.getString(R.string.purchase_dostupny) ||
            productId == mainActivity.resources.getString(R.string.purchase_prostoy) ||
            productId == mainActivity.resources.getString(R.string.purchase_vigodny))
        {
            bp.purchase(mainActivity, productId)
            bp.getPurchaseListingDetailsAsync(productId, this)
        }
        else if (productId == mainActivity.resources.getString(R.string.subscription_weekly) ||
            productId == mainActivity.resources.getString(R.string.subscription_monthstandart))
        {
            bp.subscribe(mainActivity, productId)
            bp.getSubscriptionListingDetailsAsync(productId, this)
        }
    }

    override fun onPurchaseHistoryRestored() {
        for (sku in bp.listOwnedProducts())
            Log.d("ss", "Owned Managed Product: $sku")
        for (sku in bp.listOwnedSubscriptions())
            Log.d("ss", "Owned Subscription: $sku")
    }

    /**
     * The productId parameter shadows the property. purchaseProductId is read separately from the
     * purchase data and may be null.
     */
    override fun onProductPurchased(productId: String, purchaseInfo: PurchaseInfo?) {
        Log.d("onProductPurchased",productId)

        val purchaseToken = purchaseInfo?.purchaseData?.purchaseToken
        val purchaseProductId = purchaseInfo?.purchaseData?.productId
        val purchaseOrderId = purchaseInfo?.purchaseData?.orderId

        val toastText = App.applicationContext!!.getString(R.string.billing_toast_purchase_completed)
        App.toast(toastText)

        sendPurchaseSuccessEvent(productId, purchaseInfo, purchaseToken, purchaseOrderId)

        sendDetailsAfterPurchase(purchaseToken, purchaseProductId, purchaseOrderId)
    }

    /**
     * Inside this method, productId (used for Adjust) refers to the class property, not
     * purchase_name.
     */
    private fun sendPurchaseSuccessEvent (purchase_name: String, purchaseInfo: PurchaseInfo?, purchaseToken: String?, purchaseOrderId: String?) {

        val eventProperties = JSONObject()
        try {
            val fm = mainActivity.supportFragmentManager
            val fragmentList = fm.fragments
            // The fragment manager must hold at least one fragment: last() throws on an empty
            // list, and only JSONException is caught here. The constructor source is used only
            // when the top fragment has no tag.
            val fragmentName = fragmentList.last().tag

            eventProperties.put("source", (fragmentName ?: source))
            eventProperties.put("purchase_name", mainActivity.decodePurchaseName(purchase_name))
            // For example, a price of 4.99 with currency USD gives the revenue text "4.99 USD".
            eventProperties.put("revenue", "$price $currency")
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().logEvent("Purchase success", eventProperties)


            // toLong() truncates the price, so 4.99 is sent as 4. This is reported for one-time
            // purchases as well as subscriptions.
            Adjust.trackPlayStoreSubscription(AdjustPlayStoreSubscription(
                    price.toLong(),
                    currency,
                    productId,
                    purchaseOrderId,
                    purchaseInfo?.signature,
                    purchaseToken))


    }

    override fun onBillingError(errorCode: Int, error: Throwable?) {
        // The matching ignores case, so an id such as "Coins_100" also qualifies for the
        // owned-item consumption.
        if(productId.contains("coins",true)) checkError(errorCode)
        // When no Throwable is given, the error text reads like "7 null".
        sendPurchaseErrorEvent(productId, "$errorCode ${error?.message}")

        Log.d("onBillingError",errorCode.toString())

        // A toast appears only when a Throwable is supplied, while the analytics event and
        // callback happen either way.
        error?.let {
            val toastText = App.applicationContext!!.getString(R.string.billing_toast_purchase_error)
            App.toast("$toastText: ${error.localizedMessage}")
        }

        callback?.invoke()
    }

    private fun sendPurchaseErrorEvent (purchase_name: String, error: String) {

        val eventProperties = JSONObject()
        try {
            val fm = mainActivity.supportFragmentManager
            val fragmentList = fm.fragments
            val fragmentName = fragmentList.last().tag

            eventProperties.put("source", (fragmentName ?: source))
            eventProperties.put("purchase_name", mainActivity.decodePurchaseName(purchase_name))
            eventProperties.put("revenue", "$price $currency")
            eventProperties.put("error_text", error)
        } catch (exception: JSONException) {
            exception.printStackTrace()
            System.err.println("Invalid JSON")
        }
        Amplitude.getInstance().logEvent("Purchase error", eventProperties)

    }

    private fun checkError (errorCode: Int) {
        // 7: item already owned, consume it so it can be bought again
        if(errorCode == 7)
            // Both listener bodies are empty, so whether the consumption succeeds is not observed.
            bp.consumePurchaseAsync(productId, object : BillingProcessor.IPurchasesResponseListener {
                override fun onPurchasesSuccess() {

                }
                override fun onPurchasesError() {

                }
            })
    }

    private fun sendDetailsAfterPurchase (purchaseToken: String?, productId: String?, orderId: String?)
    {
        val afProperties: MutableMap<String, Any?> = HashMap()
        // A null product id is sent as the literal placeholder text.
        afProperties["af_description"] = productId ?: "productId null"
        AppsFlyerLib.getInstance().logEvent(mainActivity, "af_purchase", afProperties)

        // Defaults to 0 when the preference is unset.
        val bvsn = SharedPreferencesHelper.get(App.applicationContext, "bvsn", 0)
        // Null purchase fields become placeholder strings. The request runs on a new thread and is
        // observed on the main thread, so toasts and preference writes happen there.
        yammyService2.googleReceipt(
                purchaseToken ?: "purchaseToken null",
                productId ?: "productId null",
                orderId ?: "orderId null",
            bvsn)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({ googleReceiptResponse ->

                    if (!googleReceiptResponse.isStatus)
                    {
                        // On a rejected receipt, data is cast to a string map. A missing
                        // "localized" key shows the text "null".
                        val error = googleReceiptResponse.data as Map<String, String>
                        val localized = error["localized"]
                        App.toast(localized.toString())
                    } else {
                        // The item is consumed only after the backend accepts the receipt and the
                        // profile reload succeeds.
                        yammyService.getPublicProfileInfoObservable(0L, 0).subscribeOn(Schedulers.newThread()).observeOn(
                                AndroidSchedulers.mainThread()
                        ).subscribe({ response ->

                            bp.consumePurchaseAsync(productId, object : BillingProcessor.IPurchasesResponseListener {
                                override fun onPurchasesSuccess() {

                                }
                                override fun onPurchasesError() {

                                }
                            })

                            val gsonUser = Gson()
                            // response.data!! throws when data is null, which sends control to the
                            // error lambda, and that lambda only logs.
                            Prefs.putString("my_profile_public", gsonUser.toJson(convertStringToProfile(response.data!!)))
                            // The timestamp is time since boot, not wall-clock time.
                            Prefs.putLong("time_of_update_public", SystemClock.elapsedRealtime())

                            App.toast(App.applicationContext!!.getString(R.string.billing_toast_purchase_successful))

                        }, {
                            Log.d(javaClass.name, "Can't getPublicProfileInfoObservable" + it.message)
                        })
                    }

                    // The callback runs as soon as the receipt response is handled, before the
                    // nested profile reload completes.
                    callback?.invoke()

                }, {
                    Log.d(javaClass.name, "Can't googleReceipt" + it.message)

                    // When the receipt request itself fails, the item is not consumed, but the
                    // caller is still notified.
                    App.toast(App.applicationContext!!.getString(R.string.text_error_sending_receipt))

                    callback?.invoke()
                })

    }

    override fun onSkuDetailsResponse(products: List<SkuDetails>?) {
        // Only the first SkuDetails entry is read, and first() throws on an empty, non-null list.
        products?.first()?.priceValue?.let { this.price = it }
        products?.first()?.currency?.let { this.currency = it }
    }

    /**
     * Listing errors are ignored, so price and currency keep whatever values they already had.
     */
    override fun onSkuDetailsError(error: String) {

    }

}
