/*
 * Turns record listening back on for the fragment's record button; RecordCallback posts it with a
 * delay after a too-short recording.
 */
package com.velrato.yammypremium.fragments.chat

import com.velrato.yammypremium.R
import com.velrato.yammypremium.view.recordbutton.RecordButton

internal class ListenForRecordRunnable(val owner: RecordCallback) : Runnable {

    override fun run() {
        val recordButton = owner.fragment.view!!.findViewById<RecordButton>(R.id.record_button)
        recordButton.setListenForRecord(true)
    }
}
