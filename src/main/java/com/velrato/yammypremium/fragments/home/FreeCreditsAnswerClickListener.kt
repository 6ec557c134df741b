/*
 * Handles the confirm click of the dialog held in mDialogFreeCredits. The answer id in the shared
 * LongRef is stored in fragment.changes under the profile key that matches the question text.
 * ReplyMotivation is then set, the dialog is closed and the changes are sent to the server.
 * Whatever the server replies, the fragment reloads its private profile afterwards. An id of 0
 * counts as no pick, so only a toast is shown.
 */
package com.velrato.yammypremium.fragments.home

import android.util.Log
import android.view.View
import android.widget.Toast
import com.velrato.yammypremium.R
import com.velrato.yammypremium.activities.MainActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

internal class FreeCreditsAnswerClickListener(
    private val fragment: HomeFragment,
    private val answer: Ref.LongRef,
    private val quest: String,
    private val localContext: MainActivity?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (answer.element != 0L) {
            fragment.showProgress(true)
            // quest must equal the exact localized text of one of these string resources. A
            // question that matches none stores no answer, but ReplyMotivation is still set and
            // the update is still sent.
            when (quest) {
                // The first branch asserts that localContext is non-null, and the later branches
                // rely on that smart cast.
                localContext!!.getString(R.string.first_sex_with) -> fragment.changes?.put(
                    "FirstSexWith",
                    answer.element
                )
                localContext.getString(R.string.first_sex_when) -> fragment.changes?.put(
                    "FirstSexWhen",
                    answer.element
                )
                localContext.getString(R.string.first_sex_where) -> fragment.changes?.put(
                    "FirstSexWhere",
                    answer.element
                )
                localContext.getString(R.string.are_you_ready) -> fragment.changes?.put(
                    "ReadyToNewSexHorizons",
                    answer.element
                )
                localContext.getString(R.string.home_video) -> fragment.changes?.put(
                    "HaveFilmedHomeSex",
                    answer.element
                )
                localContext.getString(R.string.when_you_ready_for_sex) -> fragment.changes?.put(
                    "ReadyToFirstSex",
                    answer.element
                )
                localContext.getString(R.string.what_you_like_in_sex) -> fragment.changes?.put(
                    "SexPassions",
                    answer.element
                )
                localContext.getString(R.string.how_often) -> fragment.changes?.put(
                    "SexFrequency",
                    answer.element
                )
                localContext.getString(R.string.virtual_sex) -> fragment.changes?.put(
                    "VirtualSex",
                    answer.element
                )
            }
            fragment.changes?.put("ReplyMotivation", true)

            if (fragment.mDialogFreeCredits != null)
                fragment.mDialogFreeCredits?.dismiss()

            // Any earlier profile request still held in infoDisposable is disposed before the new
            // one replaces it.
            if (fragment.infoDisposable != null)
                fragment.infoDisposable?.dispose()

            // All of changes is sent, so every key collected on the fragment so far goes out
            // together with this answer.
            fragment.infoDisposable = fragment.yammyService2.value.updateMyPrivateProfileObservable(
                fragment.loginService.value.getAccessToken(),
                fragment.changes
            ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    fragment.getPrivateProfile()
                }) { e ->
                    Log.d(
                        fragment.javaClass.name,
                        "Can't updateMyPrivateProfileObservable" + e.message
                    )
                    // The profile is also reloaded on error, so success and failure end the same
                    // way.
                    fragment.getPrivateProfile()
                }
        } else {
            Toast.makeText(
                localContext!!,
                localContext.getString(R.string.credit_free_toast),
                Toast.LENGTH_SHORT
            ).show()
        }

    }
}
