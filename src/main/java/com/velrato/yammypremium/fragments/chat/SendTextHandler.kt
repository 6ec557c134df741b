/*
 * Sends a text to the given user directly through the service, without adding a local message or
 * touching the input beforehand. It first drops the fragment's audioFile reference. It then
 * applies the same loading and ChatRoomFragment.sending guard as the send button and clears the
 * flag after every reply. A successful reply reloads newer messages, then clears and focuses the
 * input. A refusal hides the keyboard and maps the error code the same way the send button does.
 */
package com.velrato.yammypremium.fragments.chat

import android.util.Log
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.utils.emoji.EmojiconEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class SendTextHandler(private val fragment: ChatRoomFragment) : (Long, String, String, String) -> Unit {
    override fun invoke(toUserId: Long, text: String, name: String, photo: String) {
        // deleteOnExit only schedules deletion for when the JVM exits; the reference itself is
        // cleared right away.
        fragment.audioFile?.apply {
            deleteOnExit()
            fragment.audioFile = null
        }
            // This return happens after the audio file is already dropped; the flag is set only
            // once the guard passes.
            if (fragment.loading || ChatRoomFragment.sending) return
            ChatRoomFragment.sending = true
            val newMessForSend = fragment.yammyService2.value.sendMessageTextObservable2(toUserId, text)
            newMessForSend
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { message ->
                                if (message.isStatus) {
                                    fragment.loadNext(after = fragment.adapter.after)
                                    // With safe calls, a destroyed view makes the keyboard, clear
                                    // and focus steps skip instead of throwing.
                                    fragment.view?.let { fragment.imm?.showSoftInput(it.findViewById(R.id.input), 1) }
                                    val ad: EmojiconEditText? = fragment.view?.findViewById(R.id.input)
                                    ad?.let { it.text?.clear() }
                                    val editText: EmojiconEditText? = fragment.view?.findViewById(R.id.input)
                                    editText?.requestFocus()
                                    fragment.adapter.updateStatus(null, 1L)
                                } else {
                                    fragment.hideKeyboardAndFocus()
                                    val errormap: Map<String, Double> = message.data as Map<String, Double>
                                    // The code is a Double: 553.0 opens the fill-profile dialog
                                    // with the opponent's name and photo, while 531.0 and 556.0
                                    // open GetYamaxFragment.
                                    val code:Double? = errormap["code"]

                                    val error = message.data as Map<String, String>
                                    val localized: String? = error["localized"]
                                    if (code == 531.0) {  //send message require VIP
                                        fragment.replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
                                    } else if (code == 545.0) { // ignored
                                    } else if (code == 553.0) { //no name or photo
                                        fragment.showDialogFillProfile(fragment.opponentInfo.name, fragment.opponentInfo.photo)
                                    } else if (code == 556.0) {  //send message require VIP
                                        fragment.replaceFragment(GetYamaxFragment(GetYamaxPageEnum.UNLIMITED_CHAT), true)
                                    } else {
                                        App.toast(localized!!)
                                    }
                                }
                                ChatRoomFragment.sending = false
                            }, { throwable ->
                                ChatRoomFragment.sending = false
                                // A transport error shows nothing to the user; the flag is cleared
                                // first so the next send is accepted.
                                Log.d(fragment.javaClass.name, "Can't sendMessageTextObservable2" + throwable.message)
                            })
    }
}
