/*
 * Handles a click on the in-app notification snackbar by reading the pending event fields kept on
 * MainActivity and opening the screen that matches eventType. Most branches swap a
 * FragmentActivityLineNew or HomeFragment into R.id.placeholder. The 50–99 range first fetches
 * profile data on a background thread and hands the result to MainActivity on the main thread. The
 * MainActivity fields (eventType, notification title and image, sender details, idNotification)
 * must be filled before the click. After routing, the matching system notification is cancelled,
 * and mLastClickTime on the activity is the shared state that throttles clicks.
 */
package com.velrato.yammypremium.activities

import android.os.SystemClock
import android.view.View
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.activity_line.FragmentActivityLineNew
import com.velrato.yammypremium.fragments.home.HomeFragment
import com.velrato.yammypremium.models.ModelSimpleResponse
import com.velrato.yammypremium.models.PrivateProfile
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.notificationManager

internal class ShowSnackClickListener(private val mainActivity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // Ignore repeated clicks within 3 seconds
        if (SystemClock.elapsedRealtime() - mainActivity.mLastClickTime > 3000) {
            // Branches are tested top to bottom, so the string checks for 9, 5, 6, 12, 14, 15, 21
            // and 11 all run before eventType is parsed as a number.
            if (mainActivity.eventType == "9") {
                mainActivity.getVerifiedStatus()
            } else if (mainActivity.eventType == "5" || mainActivity.eventType == "6") {
                // Event types 5 and 6 also pass the type itself as the last argument, so "6"
                // becomes 6.
                mainActivity.fragment = FragmentActivityLineNew.newInstance(0, false, 0L, "", "", "", "", "", "", "", mainActivity.eventType!!.toInt())
                mainActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.placeholder, mainActivity.fragment!!, "activity_line")
                        .commit()
            } else if (mainActivity.eventType == "12" && mainActivity.eventType != "9") {
                mainActivity.fragment = FragmentActivityLineNew.newInstance(2, false, 0L, "", "", "", "", "", "", "")
                mainActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.placeholder, mainActivity.fragment!!, "activity_line")
                        .commit()
            } else if (mainActivity.eventType == "14" || mainActivity.eventType == "15" && mainActivity.eventType != "9") {
                mainActivity.fragment = FragmentActivityLineNew.newInstance(1, false, 0L, "", "", "", "", "", "", "")
                mainActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.placeholder, mainActivity.fragment!!, "activity_line")
                        .commit()
            } else if (mainActivity.eventType == "21" || mainActivity.eventType == "11") {
                // Events 21 and 11 forward titleNotification and imgUrl, and both must be non-null
                // or the !! throws.
                mainActivity.fragment = FragmentActivityLineNew.newInstance(0, false, 0L, mainActivity.titleNotification!!, mainActivity.imgUrl!!, "", "", "", "", "", mainActivity.eventType!!.toInt())
                mainActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.placeholder, mainActivity.fragment!!, "activity_line")
                        .commit()
            } else if (50 <= mainActivity.eventType!!.toInt() && 99 >= mainActivity.eventType!!.toInt()) {
                val privateProfileInfo = mainActivity.yammyService.value.getPrivateProfileInfoObservable(0L)
                val publicProfileInfo = mainActivity.yammyService.value.getPublicProfileInfoObservable(0L, 0)
                // zipWith waits for both requests and keeps only the private profile response,
                // cast to ModelSimpleResponse<Any>. The public response only gates completion, and
                // an error from either request goes to ProfileErrorConsumer.
                val allProfileInfo = privateProfileInfo.zipWith(publicProfileInfo, BiFunction<ModelSimpleResponse<PrivateProfile?>, ModelSimpleResponse<String?>, ModelSimpleResponse<Any>> { profile, p ->
                    @Suppress("UNCHECKED_CAST") (profile as ModelSimpleResponse<Any>)
                })

                // The requests run on a fresh thread and the result is delivered on the main
                // thread, where whereFrom and showNullProfileActivity act on the activity.
                allProfileInfo.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ rr ->
                            run {
                                if (rr.RawMediaUrl != null) {
                                    SocialService.mediaUrl = rr.RawMediaUrl.toString()
                                } else {
                                    SocialService.mediaUrl = ""
                                }
                                if (rr.MatchApiObject != null) {
                                    SocialService.matchApiObject = rr.MatchApiObject!!.ProfileStatus
                                    mainActivity.whereFrom(rr)
                                } else {
                                    // A response without MatchApiObject clears the shared status
                                    // and shows the null-profile screen instead of routing through
                                    // whereFrom.
                                    SocialService.matchApiObject = ""
                                    mainActivity.showNullProfileActivity()
                                }
                            }
                        }, { ProfileErrorConsumer.accept(it) })

            } else if (mainActivity.eventType!!.toInt() == 101) {
                mainActivity.showHotFragment()
            } else if (mainActivity.eventType!!.toInt() == 102) {
                mainActivity.fragment = FragmentActivityLineNew.newInstance(0, false, 0L, "", "", "", "", "", "", "")
                mainActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.placeholder, mainActivity.fragment!!, "activity_line")
                        .commit()
            } else if (mainActivity.eventType!!.toInt() == 104) {
                mainActivity.fragment = FragmentActivityLineNew.newInstance(2, false, 0L, "", "", "", "", "", "", "")
                mainActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.placeholder, mainActivity.fragment!!, "activity_line")
                        .commit()
            } else if (mainActivity.eventType == "23" || mainActivity.eventType == "24" || mainActivity.eventType == "3" || mainActivity.eventType == "4") {
                mainActivity.fragment = FragmentActivityLineNew.newInstance(0, false, 0L, "", "", "", "", "", "", "")
                mainActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.placeholder, mainActivity.fragment!!, "activity_line")
                        .commit()
            } else if (mainActivity.eventType!!.toInt() == 103) {
                mainActivity.fragment = FragmentActivityLineNew.newInstance(1, false, 0L, "", "", "", "", "", "", "")
                mainActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.placeholder, mainActivity.fragment!!, "activity_line")
                        .commit()
            } else if (mainActivity.eventType!!.toInt() == 105) {
                // Event 105 passes the sender details saved on MainActivity; fromUserId, usName
                // and usImage must be non-null, and fromUserId must parse as a Long.
                mainActivity.fragment = FragmentActivityLineNew.newInstance(2, true, mainActivity.fromUserId!!.toLong(), mainActivity.usName!!, mainActivity.usImage!!, mainActivity.prCount, mainActivity.fitst,
                        mainActivity.second, mainActivity.third, mainActivity.fourth)
                mainActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.placeholder, mainActivity.fragment!!, "activity_line")
                        .commit()
            } else if (mainActivity.eventType == "7") { //Line
                mainActivity.showLineFragment()
            } else {
                // Any event type not matched above, such as "100", opens HomeFragment under the
                // "search_fragment" tag.
                mainActivity.fragment = HomeFragment.newInstance()
                mainActivity.supportFragmentManager.beginTransaction()
                        .replace(R.id.placeholder, mainActivity.fragment!!, "search_fragment")
                        .commit()
            }
        }
        // The timestamp is updated on every click, even ignored ones, so the 3-second window
        // restarts each time. With clicks at 10000 ms and 12000 ms, a click at 14500 ms is still
        // ignored, because only 2500 ms have passed since the last one.
        mainActivity.mLastClickTime = SystemClock.elapsedRealtime()


        // -1 means no id, and a null or empty idNotification leaves it at -1 so every notification
        // is cancelled. This cleanup runs for throttled clicks too.
        var idNotifAsInt = -1
        if (mainActivity.idNotification != null && mainActivity.idNotification != "") {
            idNotifAsInt = mainActivity.idNotification!!.toInt()
        }

        if (idNotifAsInt != -1) {
            // If cancelling the single id throws, all notifications are cleared instead.
            try {
                mainActivity.notificationManager.cancel(idNotifAsInt)
            } catch (e: Exception) {
                mainActivity.notificationManager.cancelAll()
            }
        } else {
            mainActivity.notificationManager.cancelAll()
        }
    }
}
