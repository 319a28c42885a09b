package com.jaltadex.voicemic

import android.content.Context
import android.view.View

/** The floating mic bubble (also the Settings preview). */
class MicOverlayView(context: Context) : View(context) {

    enum class State { IDLE, RECORDING, WORKING, ERROR }

    fun setUserScale(scale: Float) {}

    fun setUserAlpha(alpha: Float) {}

    fun setMirrored(mirrored: Boolean) {}

    fun setState(state: State) {}
}
