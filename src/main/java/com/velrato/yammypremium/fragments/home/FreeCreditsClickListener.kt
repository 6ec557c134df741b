/*
 * Handles a tap on a free-credits question by showing the fragment's progress indicator and
 * resetting the matching profile field to 0 in the fragment's shared changes map. It also sets
 * ReplyMotivation to false, dismisses the free-credits dialog and sends the changes as a private
 * profile update. The request runs on a new thread, and its result arrives on the main thread at
 * the success and error consumers, which are given the fragment.
 */
package com.velrato.yammypremium.fragments.home

import android.view.View

import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class FreeCreditsClickListener(private val homeFragment: HomeFragment, private val quest: String, private val localContext: MainActivity?) : View.OnClickListener {

    override fun onClick(view: View?) {

        homeFragment.showProgress(true)

        // The question text is compared with localized string resources; with no match, no field
        // is reset, but ReplyMotivation and the request still go out.
        when (quest) {
            // localContext must be non-null, since the !! throws before any branch is compared.
            localContext!!.getString(R.string.first_sex_with) -> homeFragment.changes?.put("FirstSexWith", 0)
            localContext.getString(R.string.first_sex_when) -> homeFragment.changes?.put("FirstSexWhen", 0)
            localContext.getString(R.string.first_sex_where) -> homeFragment.changes?.put("FirstSexWhere", 0)
            localContext.getString(R.string.are_you_ready) -> homeFragment.changes?.put("ReadyToNewSexHorizons", 0)
            localContext.getString(R.string.home_video) -> homeFragment.changes?.put("HaveFilmedHomeSex", 0)
            localContext.getString(R.string.when_you_ready_for_sex) -> homeFragment.changes?.put("ReadyToFirstSex", 0)
            localContext.getString(R.string.what_you_like_in_sex) -> homeFragment.changes?.put("SexPassions", 0)
            localContext.getString(R.string.how_often) -> homeFragment.changes?.put("SexFrequency", 0)
            localContext.getString(R.string.virtual_sex) -> homeFragment.changes?.put("VirtualSex", 0)
        }

        homeFragment.changes?.put("ReplyMotivation", java.lang.Boolean.FALSE)
        if (homeFragment.mDialogFreeCredits != null) {
            homeFragment.mDialogFreeCredits!!.dismiss()
        }

        // Disposing the previous subscription stops an earlier request from reporting back after
        // this one starts.
        if (homeFragment.infoDisposable != null) {
            homeFragment.infoDisposable!!.dispose()
        }
        homeFragment.infoDisposable = homeFragment.yammyService2.value
                .updateMyPrivateProfileObservable(homeFragment.loginService.value.accessToken, homeFragment.changes)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ProfileUpdateSuccessConsumer(homeFragment),
                        ProfileUpdateErrorConsumer(homeFragment)
                )
    }
}
