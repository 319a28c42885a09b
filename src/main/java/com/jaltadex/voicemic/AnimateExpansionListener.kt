/*
 * Applies the final expansion frame to the service and runs the optional callback, but only when
 * the animation was not canceled.
 */
package com.jaltadex.voicemic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimateExpansionListener(
    private val service: JaltadexAccessibilityService,
    private val target: Float,
    private val onEnd: (() -> Unit)?
) : AnimatorListenerAdapter() {
    private var canceled = false

    override fun onAnimationCancel(animation: Animator) {
        // Android also calls onAnimationEnd after a cancel, and this flag stops that call from
        // snapping to target.
        canceled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!canceled) {
            service.applyExpansionFrame(target)
            onEnd?.invoke()
        }
    }
}
