/*
 * Handles a card-stack selection for the user id passed as totalAmount. It either sends the user
 * to the premium page, opens a public profile screen, or sends a request without a gift. For that
 * request, the server response decides what happens next: maintenance mode, a no-credit dialog,
 * the premium page, or a toast with the server's localized message. Every response branch first
 * checks that the fragment is still added.
 */
package com.velrato.yammypremium.fragments

import android.util.Log
import com.google.gson.Gson
import com.pixplicity.easyprefs.library.Prefs
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.main.edit_profile.NewUserProfileFragment
import com.velrato.yammypremium.models.PublicProfile
import com.velrato.yammypremium.network.YammyService2
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.getTranlited
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class CardStackSelectAction(private val fragment: HotPageFragment) : Function1<Long, Unit> {
    override fun invoke(totalAmount: Long) {
        // The primary-photo requirement wins over everything else, so nothing is sent until it is
        // satisfied.
        if (App.primaryPhotoRequired()) {
            fragment.replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_PRIVATE_PROFILE), true)
            return
        }
        // Requires a public profile cached as JSON under my_profile_public, and a non-null first
        // name in it.
        val p = Gson().fromJson(Prefs.getString("my_profile_public", null), PublicProfile::class.java)
        p!!.setFirstName(getTranlited(p!!.getFirstName()!!))
        // For sex id 1, the profile screen is opened instead of sending a request directly.
        if (p!!.getSexId() == 1) {
            fragment.getMainActivity()!!.setFragment(NewUserProfileFragment.newInstance(totalAmount, "hot", true))
            // The fragment just stored on the activity is added over the placeholder and put on
            // the back stack, so Back returns to this screen.
            val fm = fragment.getMainActivity()!!.getSupportFragmentManager().beginTransaction()
            fm.add(R.id.placeholder, fragment.getMainActivity()!!.getFragment()!!, "profile_tag_public")
            fm.addToBackStack(null)
            fm.commit()
        } else {
            App.toast(fragment.getString(R.string.request_sended))
            fragment.getYammyService2().value.sendRequestWithOutGift(totalAmount, 0).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response ->
                if (!fragment.isAdded) return@subscribe
                if (response.isStatus()) {
                    // Code 500 or 400 triggers maintenance whether status is true or false.
                    if (response.getCode() != null && response.getCode() == 500 || response.getCode() != null && response.getCode() == 400) fragment.setOnMaintenance()
                } else if (response.getCode() != null && response.getCode() == 500 || response.getCode() != null && response.getCode() == 400) {
                    fragment.setOnMaintenance()
                }
                if (!response.isStatus()) {
                    // On failure, data is read as a map that holds the error code and a localized
                    // message.
                    val errorCode: Any? = (response.getData() as Map<*, *>).get("code")
                    val localizedErrorValue: Any? = (response.getData() as Map<*, *>).get("localized")
                    // The codes are matched as Double values, so an Int 530 in the map would not
                    // match here and would fall through to the toast.
                    if (errorCode == 530.0) {
                        fragment.showDialogAction(fragment.getString(R.string.match_no_credit), fragment.getString(R.string.cancel_action2), fragment.getString(R.string.balans_add_2))
                    } else if (errorCode == 531.0) {
                        // Both branches open the same premium page and differ only in the
                        // analytics event they send.
                        if (App.isYaMaxTrialAvailable()) {
                            fragment.sendPopupAppearEvent("faces", "купить Yammy Premium")
                            fragment.replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_PRIVATE_PROFILE), true)
                        } else {
                            fragment.sendBannerAppearEvent(0)
                            fragment.replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_PRIVATE_PROFILE), true)
                        }
                    } else {
                        App.Companion.toast(localizedErrorValue.toString())
                    }
                }
            }) { throwable -> Log.d(fragment.javaClass.getName(), "Can't sendRequestWithOutGift" + throwable.message) }
        }
    }
}
