package com.velrato.yammypremium.fragments.main.edit_profile

import android.annotation.SuppressLint
import android.util.Log
import android.view.View

import com.velrato.yammypremium.App
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.util.amplitude.AmplEventParam
import com.velrato.yammypremium.util.amplitude.AmplUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Sends a king-like (super like) to the viewed user. An accepted one swaps the king button to its
 * "already set" variant and marks the like for the public page. A refused one that carries data
 * leads to the YaMax screen, as on the hot page; failures are only logged.
 */
internal class KingPrivateClickListener(private val fragment: NewUserPrivateFragment) : View.OnClickListener {
    @SuppressLint("CheckResult")
    override fun onClick(v: View) {
        fragment.yammyService2.value.likeOrSuperLikeUserObservable(fragment.toUserId!!, true)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ t ->
                if (t.isStatus) {
                    fragment.layoutKingPrivate2.visibility = View.VISIBLE
                    fragment.layoutKingPrivate.visibility = View.GONE
                    NewUserPrivateFragment.isLikedFromPrivate = true
                    AmplUtil.log("King-like send", AmplEventParam.screen_name to "profile")
                } else if (t.data != null) {
                    // The banner event is sent only when no trial is available.
                    if (!App.isYaMaxTrialAvailable()) {
                        fragment.sendBannerAppearEvent(3)
                    }
                    fragment.replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_KING_LIKE), true)
                }
            }, { e -> Log.d(fragment.javaClass.name, "Can't likeOrSuperLikeUserObservable" + e.message) })
    }
}
