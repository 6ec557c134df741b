/*
 * Handles a tap on a questionnaire prompt. It matches the prompt text against string resources and
 * records a single-space value under the matching profile key in the fragment's shared changes
 * map. It then sets ReplyMotivation to false, closes the fragment's dialog and sends the whole map
 * through updateMyPrivateProfileObservable. The request runs on a new thread. Its result or error
 * is delivered on the main thread to FreeCreditsPrivateProfileConsumer or
 * FreeCreditsPrivateProfileErrorConsumer, and the subscription is stored in the fragment's
 * infoDisposable.
 */
package com.velrato.yammypremium.fragments

import android.app.Dialog
import android.view.View

import com.velrato.yammypremium.R
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService2

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class HotPageFreeCreditsClickListener(val fragment: HotPageFragment, val quest: String) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Each branch compares quest with a localized string resolved at click time, so quest must
        // hold the exact text of one of these resources. If none matches, no answer key is added,
        // but the request below is still sent.
        when (quest) {
            fragment.getString(R.string.first_sex_with) -> {
                fragment.changes?.put("FirstSexWith", " ")
            }
            fragment.getString(R.string.first_sex_when) -> {
                fragment.changes?.put("FirstSexWhen", " ")
            }
            fragment.getString(R.string.first_sex_where) -> {
                fragment.changes?.put("FirstSexWhere", " ")
            }
            fragment.getString(R.string.are_you_ready) -> {
                fragment.changes?.put("ReadyToNewSexHorizons", " ")
            }
            fragment.getString(R.string.home_video) -> {
                fragment.changes?.put("HaveFilmedHomeSex", " ")
            }
            fragment.getString(R.string.when_you_ready_for_sex) -> {
                fragment.changes?.put("ReadyToFirstSex", " ")
            }
            fragment.getString(R.string.what_you_like_in_sex) -> {
                fragment.changes?.put("SexPassions", " ")
            }
            fragment.getString(R.string.how_often) -> {
                fragment.changes?.put("SexFrequency", " ")
            }
            fragment.getString(R.string.virtual_sex) -> {
                fragment.changes?.put("VirtualSex", " ")
            }
        }

        fragment.changes?.put("ReplyMotivation", false)
        fragment.mDialog?.dismiss()
        // If changes is null, every put above is skipped and null is what is passed as the update.
        fragment.infoDisposable = (fragment.yammyService2.value).updateMyPrivateProfileObservable(
                fragment.loginService.value.accessToken, fragment.changes
        )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FreeCreditsPrivateProfileConsumer(fragment), FreeCreditsPrivateProfileErrorConsumer(fragment))
    }

}
