package com.jaltadex.voicemic

import android.content.Context
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.animation.OvershootInterpolator
import android.view.animation.PathInterpolator

/**
 * Small, centralized motion vocabulary for the panel — tap feedback, staggered
 * row entrance, expand reveal, and success pops. Everything is lightweight
 * property animation and respects the system "remove animations" setting.
 */
object Anim {

    /**
     * True when the user has disabled system animations (animator duration
     * scale 0). The helpers below skip their animation in that case.
     */
    fun reducedMotion(context: Context): Boolean = try {
        // Throws when the setting is absent; that case counts as motion enabled.
        Settings.Global.getFloat(
            context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE
        ) == 0f
    } catch (e: Exception) { false }

    private val enterInterpolator = PathInterpolator(0f, 0f, 0.2f, 1f)
    private const val ROW_STAGGER_MS = 70L
    private const val ENTER_DURATION_MS = 240L

    /** Quick fade + slight upward slide on a freshly shown view (e.g. body/divider). */
    fun enterFade(view: View) {
        if (reducedMotion(view.context)) return
        view.alpha = 0f
        // 8 dp; at density 3 that is 24 px.
        view.translationY = view.resources.displayMetrics.density * 24f / 3f
        view.animate().alpha(1f).translationY(0f)
            .setDuration(280L).setInterpolator(enterInterpolator).start()
    }

    /**
     * Rows cascade in one after another (list reveal). Call right after the rows
     * are attached to the container — no-op for an empty list.
     */
    fun staggerRows(views: List<View>, stepMs: Long = ROW_STAGGER_MS) {
        val first = views.firstOrNull() ?: return
        // The first view's context decides for every row.
        if (reducedMotion(first.context)) return
        val slide = first.resources.displayMetrics.density * 6f
        views.forEachIndexed { i, v ->
            v.alpha = 0f
            v.translationY = slide
            // Row i starts after i × stepMs. With 5 rows and the default 70 ms step, the last row
            // finishes at 4×70+240 = 520 ms.
            v.animate().alpha(1f).translationY(0f)
                .setStartDelay(i * stepMs).setDuration(ENTER_DURATION_MS)
                .setInterpolator(enterInterpolator).start()
        }
    }

    /** Subtle tap dip — call on press-down, release via [pressUp]. */
    fun pressDown(view: View) {
        if (reducedMotion(view.context)) return
        view.animate().scaleX(0.97f).scaleY(0.97f).alpha(0.92f)
            .setDuration(100).start()
    }

    fun pressUp(view: View) {
        if (reducedMotion(view.context)) return
        view.animate().scaleX(1f).scaleY(1f).alpha(1f)
            .setDuration(140).start()
    }

    /**
     * Standard tap feedback for a view: subtle shrink on finger-down, spring
     * back on release or cancel (cancel fires when a scroll takes over).
     * Consumes no events — pair with the normal click listener.
     */
    fun attachPressFeedback(view: View) {
        // This replaces any touch listener already set on the view.
        view.setOnTouchListener { v, ev ->
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> pressDown(v)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> pressUp(v)
            }
            // Returning false leaves the gesture to the click listener.
            false
        }
    }

    /** Reveal-in for inline expansions (e.g. the snippet sub-menu): fade without
     *  moving, so it pops below the expanded row instead of drifting top-down. */
    fun expandReveal(view: View) {
        // Made visible before the motion check, so it shows even with animations off.
        view.visibility = View.VISIBLE
        if (reducedMotion(view.context)) return
        view.alpha = 0f
        view.animate().alpha(1f).setDuration(200)
            .setInterpolator(enterInterpolator).start()
    }

    /** Gentle scale-pop for state confirmation (e.g. mic tap, success states). */
    fun successPop(view: View) {
        // With animations off, alpha is forced to 1 so an earlier hidden state can't persist.
        if (reducedMotion(view.context)) { view.alpha = 1f; return }
        view.scaleX = 0.8f
        view.scaleY = 0.8f
        view.alpha = 0f
        // Tension 2.2 overshoots past full size briefly before settling.
        view.animate().scaleX(1f).scaleY(1f).alpha(1f)
            .setDuration(220).setInterpolator(OvershootInterpolator(2.2f)).start()
    }
}
