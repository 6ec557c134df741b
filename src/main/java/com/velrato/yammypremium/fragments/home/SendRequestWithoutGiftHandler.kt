/*
 * Sends a request to the given match id without a gift. A 500 or 400 code puts the fragment into
 * maintenance. A false status is checked further by the code in its data map: 530 opens a dialog
 * tagged low_balance, 531 opens GetYamaxFragment on UNLIMITED_CHAT, and any other code shows the
 * server's localized text.
 */
package com.velrato.yammypremium.fragments.home

import android.util.Log
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.util.GetYamaxPageEnum
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class SendRequestWithoutGiftHandler(private val fragment: HomeFragment) : (Long) -> Unit {
    override fun invoke(match_id: Long) {
        // The toast appears before the request is subscribed, so it shows even if the call later
        // fails.
        App.toast(fragment.getString(R.string.request_sended))
        fragment.yammyService2.value.sendRequestWithOutGift(match_id, 0)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message: ModelSimpleResponse<Any> ->
                if (!message.isStatus && (message.code == 500 || message.code == 400)) {
                    fragment.setOnMaintenance()
                } else if (message.code != null && message.code == 500) {
                    fragment.setOnMaintenance()
                } else if (message.code != null && message.code == 400) {
                    fragment.setOnMaintenance()
                }
                // A false status is handled here; maintenance mode above applies only to codes 500
                // and 400.
                if (message.isStatus) {
                    Log.d(HomeFragment.TAG, ": ")
                } else {
                    // The code is read as a Double, so it is compared with 530.0 and 531.0. A
                    // missing key gives null, which matches neither value and falls through to the
                    // toast.
                    val d = (message.data as Map<String, Double>)["code"]
                    val localisedMessage = (message.data as Map<String, String>)["localized"]
                    if (d == 530.0) {
                        val tempTitle = fragment.getString(R.string.match_no_credit)
                        val notNow = fragment.getString(R.string.cancel_action2)
                        val ok = fragment.getString(R.string.balans_add_2)
                        fragment.showDialogAction(tempTitle, notNow, ok, "low_balance")
                    } else if (d == 531.0) {
                        fragment.replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
                    } else {
                        // If there is no localized entry, toString on null produces the text
                        // "null".
                        App.toast(localisedMessage.toString())
                    }
                }
            }, Consumer<Throwable> { e: Throwable -> Log.d(fragment.javaClass.getName(), "Can't sendRequestWithOutGift" + e.message) })
    }
}
