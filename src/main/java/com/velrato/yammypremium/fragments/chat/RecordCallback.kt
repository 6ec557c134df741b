/*
 * Reacts to the record button's lifecycle by driving the fragment's audio recording and chat
 * input. onStart hides the emoji and attach controls, marks the fragment as playing and sending,
 * plays a tone and starts recording. Each of the other three callbacks restores those controls and
 * clears the sending flag. onFinish hands the recording to stopRecord, while onCancel and
 * onLessThanSecond stop and release mRecorder themselves and delete audioFile. Those two need
 * mRecorder to be non-null when they run.
 */
package com.velrato.yammypremium.fragments.chat

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import com.velrato.yammypremium.R
import com.velrato.yammypremium.utils.emoji.EmojiconEditText
import com.velrato.yammypremium.view.recordbutton.OnRecordListener
import com.velrato.yammypremium.view.recordbutton.RecordButton

internal class RecordCallback (val fragment: ChatRoomFragment) : OnRecordListener {

    override fun onStart() {
        fragment.isPlay = true
        ChatRoomFragment.setSending(true)
        fragment.playTone()
        fragment.view!!.findViewById<ImageButton>(R.id.emoji_btn).visibility = View.GONE
        fragment.view!!.findViewById<FrameLayout>(R.id.addContentFrame).visibility = View.GONE
        fragment.hideInput()
        fragment.startRecordAudio()
    }

    override fun onCancel() {
        fragment.view!!.findViewById<ImageButton>(R.id.emoji_btn).visibility = View.VISIBLE
        fragment.view!!.findViewById<FrameLayout>(R.id.addContentFrame).visibility = View.VISIBLE
        fragment.showInput()
        // A failed stop is ignored; the finally block still releases the recorder and clears the
        // field, so a later recording never reuses it.
        try {
            fragment.mRecorder!!.stop()
        } catch (exc: RuntimeException) {
            // ignored, the recorder is released below
        } finally {
            fragment.mRecorder!!.release()
            fragment.mRecorder = null
        }
        fragment.isPlay = false
        fragment.playTone()
        // The recorded file is deleted and the file reference is dropped at
        // once.
        if (fragment.audioFile != null) fragment.audioFile!!.delete()
        fragment.audioFile = null
        val input = fragment.view!!.findViewById<EmojiconEditText>(R.id.input)
        // findViewById can return null, so focus is requested only if the input view exists.
        input?.requestFocus()
        ChatRoomFragment.setSending(false)
    }

    override fun onFinish(recordTime: Long) {
        fragment.view!!.findViewById<ImageButton>(R.id.emoji_btn).visibility = View.VISIBLE
        fragment.view!!.findViewById<FrameLayout>(R.id.addContentFrame).visibility = View.VISIBLE
        fragment.showInput()
        fragment.isPlay = false
        // Stopping and handling the finished recording is left to stopRecord; unlike the other
        // endings, this one does not delete the file here.
        fragment.stopRecord()
        ChatRoomFragment.setSending(false)
    }

    override fun onLessThanSecond() {
        fragment.view!!.findViewById<ImageButton>(R.id.emoji_btn).visibility = View.VISIBLE
        fragment.view!!.findViewById<FrameLayout>(R.id.addContentFrame).visibility = View.VISIBLE
        fragment.showInput()
        try {
            fragment.mRecorder!!.stop()
        } catch (exc: RuntimeException) {
            Log.d(javaClass.name, "Can't recorder stop" + exc.message)
        } finally {
            // The sending flag is cleared inside finally, so it is reset whichever way stop went;
            // it is cleared once more at the end.
            ChatRoomFragment.setSending(false)
            // Release has its own try, so a release failure is only logged and the cleanup below
            // still runs.
            try {
                fragment.mRecorder!!.release()
                fragment.mRecorder = null
            } catch (ex: RuntimeException) {
                Log.d(javaClass.name, "Can't recorder release" + ex.message)
            }

        }
        fragment.isPlay = false
        fragment.playTone()
        if (fragment.audioFile != null) fragment.audioFile!!.delete()
        fragment.audioFile = null

        val recordButton = fragment.view!!.findViewById<RecordButton>(R.id.record_button)
        // Listening is switched off and then restored 50 ms later by ListenForRecordRunnable, so
        // the button ignores input for that short window after a short press.
        recordButton.setListenForRecord(false)
        val mainHandler = Handler()
        mainHandler.postDelayed(ListenForRecordRunnable(this), 50)
        val input = fragment.view!!.findViewById<EmojiconEditText>(R.id.input)
        input?.requestFocus()
        ChatRoomFragment.setSending(false)
    }

}
