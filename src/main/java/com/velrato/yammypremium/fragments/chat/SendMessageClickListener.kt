/*
 * Handles a tap on the chat send button with an optimistic update. After the gating checks pass,
 * it adds a locally built message to the adapter and clears the input. It then posts the text
 * through the service on the io scheduler and handles the reply on the main thread. The
 * class-level ChatRoomFragment.sending flag blocks a second send while one is in flight, and every
 * exit after the flag is set clears it again. On a refusal or a transport error, the local message
 * is marked -2 and removed from the adapter.
 */
package com.velrato.yammypremium.fragments.chat

import android.util.Log
import android.view.View
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import com.velrato.yammypremium.fragments.GetYamaxFragment
import com.velrato.yammypremium.models.Chat
import com.velrato.yammypremium.models.ChatObject
import com.velrato.yammypremium.util.GetYamaxPageEnum
import com.velrato.yammypremium.utils.emoji.EmojiconEditText
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class SendMessageClickListener(private val fragment: ChatRoomFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val yaMaxEnabled = App.isYaMaxEnabled()
        // Without YaMax, chatting with an opponent whose sexId is 2 requires needBomg to be set;
        // otherwise the upsell dialog is shown and nothing is sent.
        if (!yaMaxEnabled && fragment.opponentInfo.sexId == 2 && !fragment.opponentInfo.needBomg) { //chat disabled
            fragment.showYaMaxRequiredForChatsDialog()
            return
        }

        // Checked before the flag is set, so a double tap sends only once.
        if (fragment.loading || ChatRoomFragment.sending) return
        if (fragment.adapter.isHasBlur || fragment.isBlur) {
            fragment.showYaMaxRequiredForChatsDialog()
            return
        }
        ChatRoomFragment.sending = true

        val input: EmojiconEditText? = fragment.view!!.findViewById(R.id.input)
        val text: String = input?.text.toString()

        // The flag is already set here, so an empty input must clear it, or every later send would
        // stay blocked.
        if (text.isEmpty()) {
            ChatRoomFragment.sending = false
            return
        }

        val userId = fragment.myUserId
        val toUserId = fragment.toUserId
        // Whole seconds, truncated: 12,345 ms gives 12.
        val stamp = System.currentTimeMillis() / 1000

        val obj = ChatObject("Text", text)
        // Built locally with id 0 and status -1; this same instance is what removeMessage receives
        // if the send fails.
        val chat = Chat(0, userId, toUserId, stamp, obj, -1)
        fragment.adapter.addMessage(chat)
        val editText: EmojiconEditText? = fragment.view!!.findViewById(R.id.input)
        // The field is cleared before the request finishes; a network failure puts the typed text
        // back.
        editText?.setText("")

        val observable = fragment.yammyService2.value.sendMessageTextObservable2(fragment.toUserId, text)

        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { message ->
                    if (fragment.view == null) {
                        // The view may be gone when the reply arrives, and the later steps read it
                        // with !!, so only the flag is reset.
                        ChatRoomFragment.sending = false
                        return@subscribe
                    }
                    if (message.isStatus) {
                        if (message.isReviewDialog) {
                            fragment.showRatingDialog();
                        }
                        // Fetches messages from the adapter's after position onward, then brings
                        // back the keyboard and focus on the input.
                        fragment.loadNext(after = fragment.adapter.after)
                        fragment.imm!!.showSoftInput(fragment.view!!.findViewById(R.id.input) as EmojiconEditText?, 1)
                        val editText: EmojiconEditText? = fragment.view!!.findViewById(R.id.input)
                        editText?.requestFocus()
                        val editText2: EmojiconEditText? = fragment.view!!.findViewById(R.id.input)
                        editText2?.setText("")
                        fragment.adapter.updateStatus(null, 1L)
                    } else {
                        chat.status = -2
                        fragment.adapter.removeMessage(chat)
                        val editText3: EmojiconEditText? = fragment.view!!.findViewById(R.id.input)
                        editText3?.setText("")
                        // The data map is read twice: once for its Double code and once for its
                        // String localized text.
                        val errormap: Map<String, Double> = message.data as Map<String, Double>
                        val code:Double? = errormap["code"]

                        val error = message.data as Map<String, String>
                        val localized: String? = error["localized"]
                        // 531.0 and 556.0 open GetYamaxFragment at UNLIMITED_CHAT, 545.0 does
                        // nothing, 553.0 asks for the profile to be filled, and any other code
                        // toasts the localized text.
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
                    if (fragment.isAdded) {
                        // Only while attached, the optimistic message is withdrawn and the typed
                        // text is put back so it can be resent.
                        chat.status = -2
                        fragment.adapter.removeMessage(chat)
                        fragment.view?.findViewById<EmojiconEditText>(R.id.input)?.setText(text)
                        App.toast(fragment.getString(R.string.chat_network_error))
                    }
                    // Cleared even when the fragment is detached, because the flag is class-level
                    // and would otherwise block other sends.
                    ChatRoomFragment.sending = false
                    Log.d(fragment.javaClass.name, "Can't sendMessageTextObservable2" + throwable.message)
                })
    }
}
