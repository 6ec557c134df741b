package com.velrato.yammypremium.view.recordbutton

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shows a running recording (its time and the "slide to cancel" hint) and turns the press, slide
 * and release that its RecordButton hands on into OnRecordListener calls. The recording itself is
 * made by the listener's owner; this view only times the gesture.
 */
class RecordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * In dp: how much shorter than the default slide a cancelling slide may be. A negative value
     * asks for a longer slide.
     */
    var cancelBounds: Float = 0f

    private val timeText = TextView(context)
    private val slideText = TextView(context)
    private val ticker = Handler(Looper.getMainLooper())
    private var onRecordListener: OnRecordListener? = null
    private var lessThanSecondAllowed = false
    private var soundEnabled = true
    private var startSound = 0
    private var finishSound = 0
    private var errorSound = 0
    private var recording = false
    private var startTime = 0L
    private var startX = 0f

    private val tick = object : Runnable {
        override fun run() {
            val seconds = (SystemClock.elapsedRealtime() - startTime) / 1000
            timeText.text = String.format("%d:%02d", seconds / 60, seconds % 60)
            if (recording) ticker.postDelayed(this, 1000)
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = (8 * resources.displayMetrics.density).toInt()
        timeText.setPadding(padding, 0, padding, 0)
        slideText.setPadding(padding, 0, padding, 0)
        addView(timeText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(slideText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        showRecording(false)
    }

    fun setOnRecordListener(onRecordListener: OnRecordListener) {
        this.onRecordListener = onRecordListener
    }

    fun setLessThanSecondAllowed(allowed: Boolean) {
        lessThanSecondAllowed = allowed
    }

    fun setSlideToCancelText(text: String) {
        slideText.text = text
    }

    /** Raw resources played when a recording starts, finishes, and is cancelled or too short; 0 for none. */
    fun setCustomSounds(startSound: Int, finishSound: Int, errorSound: Int) {
        this.startSound = startSound
        this.finishSound = finishSound
        this.errorSound = errorSound
    }

    fun setSoundEnabled(soundEnabled: Boolean) {
        this.soundEnabled = soundEnabled
    }

    internal fun onActionDown(x: Float) {
        recording = true
        startTime = SystemClock.elapsedRealtime()
        startX = x
        slideText.translationX = 0f
        showRecording(true)
        ticker.post(tick)
        playSound(startSound)
        onRecordListener?.onStart()
    }

    internal fun onActionMove(x: Float) {
        if (!recording) return
        val moved = startX - x
        slideText.translationX = -Math.max(moved, 0f)
        val cancelDistance = (SLIDE_TO_CANCEL_DP - cancelBounds) * resources.displayMetrics.density
        if (moved >= Math.max(cancelDistance, 0f)) {
            stop()
            playSound(errorSound)
            onRecordListener?.onCancel()
        }
    }

    /** A release, or (cancelled true) a gesture the system took away. */
    internal fun onActionUp(cancelled: Boolean) {
        if (!recording) return
        stop()
        val recordTime = SystemClock.elapsedRealtime() - startTime
        if (cancelled) {
            playSound(errorSound)
            onRecordListener?.onCancel()
        } else if (recordTime < 1000 && !lessThanSecondAllowed) {
            playSound(errorSound)
            onRecordListener?.onLessThanSecond()
        } else {
            playSound(finishSound)
            onRecordListener?.onFinish(recordTime)
        }
    }

    private fun stop() {
        recording = false
        ticker.removeCallbacks(tick)
        showRecording(false)
    }

    private fun showRecording(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        timeText.visibility = visibility
        slideText.visibility = visibility
        if (show) timeText.text = "0:00"
    }

    private fun playSound(sound: Int) {
        if (!soundEnabled || sound == 0) return
        MediaPlayer.create(context, sound)?.run {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    companion object {
        /** The default length, in dp, of a slide to the left that cancels the recording. */
        private const val SLIDE_TO_CANCEL_DP = 100f
    }
}
