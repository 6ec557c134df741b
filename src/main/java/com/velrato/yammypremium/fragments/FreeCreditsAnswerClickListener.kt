/*
 * Saves the user's answer to one question from a dialog. The listener maps the question text onto
 * a server field name in the fragment's change map, marks ReplyMotivation, and sends the whole map
 * as a private-profile update. The answer comes from the shared LongRef, which a selection handler
 * fills. The private profile is reloaded after the call, whether it succeeds or fails.
 */
package com.velrato.yammypremium.fragments

import android.util.Log
import android.view.View
import com.velrato.yammypremium.R
import com.velrato.yammypremium.network.LoginService
import com.velrato.yammypremium.network.YammyService2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

internal class FreeCreditsAnswerClickListener(private val fragment: HotPageFragment, private val answer: Ref.LongRef, private val quest: String) : View.OnClickListener {
    override fun onClick(v: View) {
        // An id of 0 means nothing has been picked yet, so the click does nothing.
        if (answer.element != 0L) {
            // The question is matched against localized string resources, so quest must come from
            // the same resources. A question that matches none stores no answer but still sends
            // the update.
            if (quest == fragment.getString(R.string.first_sex_with)) {
                if (fragment.getChanges() != null) fragment.getChanges().put("FirstSexWith", answer.element)
            } else if (quest == fragment.getString(R.string.first_sex_when)) {
                if (fragment.getChanges() != null) fragment.getChanges().put("FirstSexWhen", answer.element)
            } else if (quest == fragment.getString(R.string.first_sex_where)) {
                if (fragment.getChanges() != null) fragment.getChanges().put("FirstSexWhere", answer.element)
            } else if (quest == fragment.getString(R.string.are_you_ready)) {
                if (fragment.getChanges() != null) fragment.getChanges().put("ReadyToNewSexHorizons", answer.element)
            } else if (quest == fragment.getString(R.string.home_video)) {
                if (fragment.getChanges() != null) fragment.getChanges().put("HaveFilmedHomeSex", answer.element)
            } else if (quest == fragment.getString(R.string.when_you_ready_for_sex)) {
                if (fragment.getChanges() != null) fragment.getChanges().put("ReadyToFirstSex", answer.element)
            } else if (quest == fragment.getString(R.string.what_you_like_in_sex)) {
                if (fragment.getChanges() != null) fragment.getChanges().put("SexPassions", answer.element)
            } else if (quest == fragment.getString(R.string.how_often)) {
                if (fragment.getChanges() != null) fragment.getChanges().put("SexFrequency", answer.element)
            } else if (quest == fragment.getString(R.string.virtual_sex)) {
                if (fragment.getChanges() != null) fragment.getChanges().put("VirtualSex", answer.element)
            }
            // ReplyMotivation is set on every submit with an answer, whichever field was filled.
            if (fragment.getChanges() != null) fragment.getChanges().put("ReplyMotivation", true)
            if (fragment.mDialog != null) fragment.mDialog!!.dismiss()
            // The subscription is kept by the fragment, and both outcomes end in getPrivateProfile
            // so the screen shows the server's current data.
            fragment.setInfoDisposable(fragment.getYammyService2().value.updateMyPrivateProfileObservable(fragment.getLoginService().value.accessToken, fragment.getChanges()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ response -> fragment.getPrivateProfile() }, { throwable ->
                Log.d(fragment.javaClass.getName(), "Can't updateMyPrivateProfileObservable" + throwable.message)
                fragment.getPrivateProfile()
            }))
        }
    }
}
