package com.velrato.yammypremium.view.recordbutton

import android.view.View

/**
 * A tap on a RecordButton that is not listening for the record gesture.
 */
interface OnRecordClickListener {
    fun onClick(v: View)
}
