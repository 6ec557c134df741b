/*
 * Runs as an error handler. When an earlier call fails, it calls
 * getRequestPrivateProfileProfileBoolObservable with the same user id and level, and navigates
 * back if the result is true.
 */
package com.velrato.yammypremium.fragments

import com.velrato.yammypremium.network.YammyService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class PrivateProfileRequestRetry(private val fragment: HotPageFragment, private val mUserId: Long, private val mLevel: Int) : Consumer<Throwable?> {
    override fun accept(throwable: Throwable?) {
        // The result data must be non-null, and any failure of this second call is ignored.
        fragment.getYammyService().value.getRequestPrivateProfileProfileBoolObservable(mUserId, mLevel).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> if (response.getData()!!) fragment.goBack() }, NoOpErrorConsumer)
    }
}
