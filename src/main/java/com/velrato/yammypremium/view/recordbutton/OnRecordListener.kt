package com.velrato.yammypremium.view.recordbutton

/**
 * The record gesture of a RecordButton, as RecordView reports it: a press starts a recording,
 * sliding left past the cancel bounds cancels it, and a release finishes it (or, when shorter than
 * a second and that is not allowed, reports onLessThanSecond instead).
 */
interface OnRecordListener {
    fun onStart()
    fun onCancel()
    fun onFinish(recordTime: Long)
    fun onLessThanSecond()
}
