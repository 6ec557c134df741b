/*
 * Plays one chat voice message from a URL when its play button is tapped, and stops it on a second
 * tap. toggle creates a MediaPlayer, prepares it asynchronously and starts it once it is prepared.
 * A 50 ms timer then drives the progress bar. The proximity sensor switches audio between earpiece
 * and speaker while playing. The companion flags are shared by all players, so other code can ask
 * the playing one to stop.
 */
package com.velrato.yammypremium.util

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.PowerManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.velrato.yammypremium.App
import com.velrato.yammypremium.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PlayerAllChats(private val playImageView: ImageView, private val seekBar: ProgressBar, private val url: String,
                     private val isMyMessage: Boolean, private val sensorManager: SensorManager,
                     powerManager: PowerManager, private val audioManager: AudioManager) : View.OnClickListener {
    /**
     * Shared by every instance: setting isPause makes a playing player's timer call pause on its
     * next tick, and newStatus is 1 while a player is playing and 0 after pause or stop.
     */
    companion object {
        var isPause = false
        var newStatus = 0
    }

    private var mPlayer1: MediaPlayer? = null
    /**
     * 0 idle, 1 preparing after a tap, 2 playing; any non-zero value makes the next toggle stop
     * playback.
     */
    private var status = 0
    /**
     * Timer that moves the progress bar; disposed in both pause and stop.
     */
    private var subscribe: Disposable? = null

    private lateinit var proximity: Sensor

    // Switches audio routing depending on whether the phone is held close to the ear
    private val sensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(sensorEvent: SensorEvent?) {
            val mySensor = sensorEvent!!.sensor

            if (mySensor.type == Sensor.TYPE_PROXIMITY) {
                // A reading of 0 is treated as the phone at the ear: the earpiece is used and
                // music volume is set to its maximum, while any other reading returns to normal
                // mode on the speaker.
                if (sensorEvent.values[0] == 0f) {
                    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    val maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0)
                    audioManager.isSpeakerphoneOn = false
                } else {
                    audioManager.mode = AudioManager.MODE_NORMAL
                    audioManager.isSpeakerphoneOn = true
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, i: Int) {

        }
    }

    init {
        try {
            // If this throws (no proximity sensor: a null the non-null field refuses), proximity
            // stays uninitialised and toggle shows an error toast instead of registering the listener.
            proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        } catch (e: RuntimeException) {
            Log.d("PLAYER", "Can't get sensor Manager")
        }
    }

    /**
     * Needs a live player (mPlayer1 non-null), which holds whenever status is non-zero; it clears
     * isPause so the request is used once, and leaves the progress bar where it was.
     */
    internal fun pause() {
        sensorManager.unregisterListener(sensorEventListener)
        if (isMyMessage)
            playImageView.setImageResource(R.drawable.play_white)
        else
            playImageView.setImageResource(R.drawable.play_black)
        isPause = false
        if (subscribe != null) subscribe!!.dispose()
        mPlayer1!!.stop()
        mPlayer1!!.release()
        mPlayer1 = null
        status = 0
        newStatus = 0
    }

    // The play button of a voice message: a tap plays or stops it.
    override fun onClick(v: View?) = toggle()

    fun toggle() {
        // A tap while still preparing (status 1) also lands here and releases the player before it
        // starts.
        if (status != 0) {
            pause()
            return
        }
        status = 1
        if (isMyMessage)
            playImageView.setImageResource(R.drawable.pause_white)
        else
            playImageView.setImageResource(R.drawable.pause_black)
        mPlayer1 = MediaPlayer()
        mPlayer1!!.setDataSource(url)
        // Playing to the end goes through stop, which also rewinds the progress bar.
        mPlayer1!!.setOnCompletionListener { stop() }
        mPlayer1!!.setOnPreparedListener { mp ->
            seekBar.max = mp.duration
            mPlayer1!!.start()
            status = 2
            newStatus = 1
            // Ticks on a new thread but is handled on the main thread, where the views and the
            // player are touched.
            subscribe = Observable.interval(50, TimeUnit.MILLISECONDS)
                    .timeInterval()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { l ->
                        if (isPause) {
                            pause()
                            return@subscribe
                        }
                        seekBar.progress = mPlayer1!!.currentPosition
                    }
        }
        // Preparation is asynchronous, so the sensor below is registered before sound begins.
        mPlayer1!!.prepareAsync()

        try {
            // Caught when proximity was never set in init; playback still goes ahead, only without
            // ear detection.
            sensorManager.registerListener(sensorEventListener, proximity, SensorManager.SENSOR_DELAY_NORMAL)
        } catch (e: UninitializedPropertyAccessException) {
            App.toast(R.string.error_function_unreachable)
        }

    }

    /**
     * Same teardown as pause, but it leaves isPause alone and resets the progress bar to 0.
     */
    private fun stop() {
        sensorManager.unregisterListener(sensorEventListener)
        if (isMyMessage)
            playImageView.setImageResource(R.drawable.play_white)
        else
            playImageView.setImageResource(R.drawable.play_black)
        if (subscribe != null) subscribe!!.dispose()
        mPlayer1!!.stop()
        mPlayer1!!.release()
        mPlayer1 = null
        status = 0
        newStatus = 0
        seekBar.progress = 0
    }
}
