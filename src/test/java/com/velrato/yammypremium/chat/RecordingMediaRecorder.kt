package com.velrato.yammypremium.chat

import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File

/**
 * Stand-in for the microphone (a device): Robolectric's MediaRecorder writes nothing, so stop()
 * leaves in the output file the app set what a short recording would: a few frames of AAC
 * (ADTS) silence.
 */
@Implements(MediaRecorder::class)
class RecordingMediaRecorder : ShadowMediaRecorder() {

    @Implementation
    override fun stop() {
        super.stop()
        File(outputPath).writeBytes(SILENCE)
    }

    companion object {
        /** Ten ADTS frames (AAC LC, 44.1 kHz, mono) of a silent raw data block. */
        val SILENCE: ByteArray = run {
            val payload = byteArrayOf(0x21, 0x10, 0x04, 0x60, 0x8C.toByte(), 0x1C)
            val length = 7 + payload.size
            val header = byteArrayOf(0xFF.toByte(), 0xF1.toByte(), 0x50, (0x40 or (length shr 11)).toByte(),
                ((length shr 3) and 0xFF).toByte(), (((length and 7) shl 5) or 0x1F).toByte(), 0xFC.toByte())
            (1..10).fold(ByteArray(0)) { all, _ -> all + header + payload }
        }
    }
}
