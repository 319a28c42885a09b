package com.jaltadex.voicemic

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

/**
 * The floating mic bubble (also the Settings preview): a circle in the app's colours with the mic
 * image, one colour per state. While recording a halo grows with the voice level, and a live dot
 * sits on the bubble's inner side (towards the screen's middle; mirrored when it docks left).
 */
class MicOverlayView(context: Context) : View(context) {

    /** UNDO: the last dictation can be taken back with a tap. */
    enum class State { IDLE, RECORDING, WORKING, ERROR, UNDO }

    val state: State get() = shown
    /** The drawn share of the full circle: 1 is full size, below 1 shrunk while idle. */
    val expansion: Float get() = drawn
    private var shown = State.IDLE
    private var drawn = 1f
    private var userScale = 1f
    private var mirrored = false
    private var level = 0f
    private val density = resources.displayMetrics.density
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val halo = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colour(R.color.accent_glow) }
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = colour(R.color.white) }
    private val mic = ContextCompat.getDrawable(context, R.drawable.ic_mic)
    private val undoIcon = ContextCompat.getDrawable(context, R.drawable.ic_back)

    /** Side of the square the bubble takes, with room for the halo. */
    val sizePx: Int get() = (BASE_DP * 1.3f * density * userScale).roundToInt()

    fun setUserScale(scale: Float) {
        userScale = scale
        requestLayout()
        invalidate()
    }

    fun setUserAlpha(alpha: Float) {
        this.alpha = alpha
    }

    fun setMirrored(mirrored: Boolean) {
        this.mirrored = mirrored
        invalidate()
    }

    fun setState(state: State) {
        shown = state
        if (state != State.RECORDING) level = 0f
        contentDescription = when (state) {
            State.RECORDING -> "Stop dictation"
            State.UNDO -> "Undo dictation"
            else -> "Start dictation"
        }
        invalidate()
    }

    /** Voice level 0–1 for the waveform halo (already scaled by the sensitivity). */
    fun setLevel(level: Float) {
        this.level = level.coerceIn(0f, 1f)
        invalidate()
    }

    fun setExpansion(fraction: Float) {
        drawn = fraction
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(sizePx, sizePx)

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = BASE_DP / 2f * density * userScale * expansion
        if (state == State.RECORDING) canvas.drawCircle(cx, cy, r * (1f + 0.3f * level), halo)
        fill.color = colour(
            when (state) {
                State.IDLE -> R.color.sky
                State.RECORDING -> R.color.accent
                State.WORKING -> R.color.warn
                State.ERROR -> R.color.danger
                State.UNDO -> R.color.charcoal_btn
            }
        )
        canvas.drawCircle(cx, cy, r, fill)
        val icon = (if (state == State.UNDO) undoIcon else mic) ?: return
        val half = (r * 0.5f).roundToInt()
        icon.setBounds(cx.roundToInt() - half, cy.roundToInt() - half, cx.roundToInt() + half, cy.roundToInt() + half)
        icon.draw(canvas)
        if (state == State.RECORDING) {
            // The live dot on the inner side: left of centre when docked right, else right of it.
            val dx = r * 0.7f * (if (mirrored) 1f else -1f)
            canvas.drawCircle(cx + dx, cy - r * 0.7f, r * 0.14f, dot)
        }
    }

    private fun colour(id: Int) = ContextCompat.getColor(context, id)

    private companion object {
        /** Diameter of the full-size bubble at scale 1. */
        const val BASE_DP = 56f
    }
}
