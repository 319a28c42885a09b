package com.jaltadex.voicemic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import kotlin.jvm.internal.Ref

class AnimateExpansionListener(
    private val canceled: Ref.BooleanRef,
    private val service: JaltadexAccessibilityService,
    private val target: Float,
    private val onEnd: (() -> Unit)?
) : AnimatorListenerAdapter() {
    /**
     * A cancel is followed by onAnimationEnd; this flag stops that end from applying the target.
     */
    override fun onAnimationCancel(animation: Animator) {
        canceled.element = true
    }

    override fun onAnimationEnd(animation: Animator) {
        // Only an uncancelled run applies the final frame and fires onEnd.
        if (!canceled.element) {
            service.applyExpansionFrame(target)
            onEnd?.invoke()
        }
    }
}
