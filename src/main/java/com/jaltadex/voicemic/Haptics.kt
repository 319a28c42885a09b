package com.jaltadex.voicemic

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/** Short vibrations that honour Prefs.hapticsEnabled and Prefs.hapticStrength. */
class Haptics(context: Context) {

    private val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
    } else {
        @Suppress("DEPRECATION")
        context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }

    /** A light tick, e.g. for page changes. */
    fun tick() = buzz(12)

    fun recordingStart() = buzz(30)

    fun recordingStop() = buzz(45)

    private fun buzz(ms: Long) {
        if (!Prefs.hapticsEnabled) return
        val v = vibrator ?: return
        if (!v.hasVibrator()) return
        val amplitude = when (Prefs.hapticStrength) {
            "light" -> 70
            "heavy" -> 255
            else -> 150
        }
        v.vibrate(VibrationEffect.createOneShot(ms, amplitude))
    }
}
