package com.velrato.yammypremium.view.recordbutton

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

/**
 * The microphone button of the chat input. While it listens for the record gesture, a press, a
 * slide and a release are handed to its RecordView, which reports them to its OnRecordListener.
 * Otherwise a tap is an ordinary click, also reported to the OnRecordClickListener.
 */
class RecordButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private var recordView: RecordView? = null
    private var listenForRecord = true
    private var onRecordClickListener: OnRecordClickListener? = null

    init {
        isClickable = true
    }

    fun setRecordView(recordView: RecordView) {
        this.recordView = recordView
    }

    fun setListenForRecord(listenForRecord: Boolean) {
        this.listenForRecord = listenForRecord
    }

    fun setOnRecordClickListener(onRecordClickListener: OnRecordClickListener) {
        this.onRecordClickListener = onRecordClickListener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val view = recordView
        if (!listenForRecord || view == null || !isEnabled) {
            return super.onTouchEvent(event)
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.onActionDown(event.rawX)
            MotionEvent.ACTION_MOVE -> view.onActionMove(event.rawX)
            MotionEvent.ACTION_UP -> view.onActionUp(false)
            MotionEvent.ACTION_CANCEL -> view.onActionUp(true)
        }
        return true
    }

    override fun performClick(): Boolean {
        val handled = super.performClick()
        onRecordClickListener?.onClick(this)
        return handled
    }
}
