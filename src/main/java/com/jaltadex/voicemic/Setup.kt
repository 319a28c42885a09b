package com.jaltadex.voicemic

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * Setup checklist: which steps are still missing before voice typing can be
 * turned on.
 */
object Setup {

    enum class Step { ACCOUNT, MIC, ACCESSIBILITY, NOTIFICATIONS }

    fun signedIn(): Boolean = Prefs.isLoggedIn() && !Prefs.sessionExpired

    fun hasMic(ctx: Context): Boolean =
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33, so it counts as granted below
     * that.
     */
    fun hasNotifications(ctx: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * True when the accessibility service is running, or when it is listed in
     * the system's enabled accessibility services setting.
     */
    fun accessibilityOn(ctx: Context): Boolean {
        if (JaltadexAccessibilityService.isRunning) return true
        val flat = "${ctx.packageName}/${JaltadexAccessibilityService::class.java.name}"
        // A null setting means no accessibility service is enabled.
        val enabled =
            Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                ?: return false
        // The setting is a colon-separated list of component names. Both the full form and the
        // short ".JaltadexAccessibilityService" form match, for example
        // "com.jaltadex.voicemic/.JaltadexAccessibilityService".
        return enabled.split(':').any { s ->
            s.contains(flat, ignoreCase = true) ||
                s.contains("${ctx.packageName}/.JaltadexAccessibilityService", ignoreCase = true)
        }
    }

    /** Which steps remain, in a fixed order. */
    fun missing(ctx: Context): List<Step> = buildList {
        if (!signedIn()) add(Step.ACCOUNT)
        if (!hasMic(ctx)) add(Step.MIC)
        if (!accessibilityOn(ctx)) add(Step.ACCESSIBILITY)
        if (!hasNotifications(ctx)) add(Step.NOTIFICATIONS)
    }

    fun ready(ctx: Context): Boolean = missing(ctx).isEmpty()

    /**
     * Both the saved switch and a live accessibility service are needed.
     */
    fun running(): Boolean = Prefs.enabled && JaltadexAccessibilityService.isRunning

    /**
     * Arms or disarms voice typing. Arming is refused while any setup step is
     * missing; the first missing step is returned then. Otherwise the switch is
     * saved and the accessibility service, the tile and the widgets are told.
     */
    fun setEnabled(ctx: Context, on: Boolean): Step? {
        // Only arming is checked; disarming always goes through. If the mic and notifications are
        // both missing, MIC is returned because the checks run in enum order.
        if (on) missing(ctx).firstOrNull()?.let { return it }
        Prefs.enabled = on
        JaltadexAccessibilityService.notifyEnabledChanged()
        DictationTileService.requestRefresh(ctx)
        DictationWidget.refreshAll(ctx)
        return null
    }

    /** Instruction text for a setup step. */
    fun label(step: Step): String = when (step) {
        Step.ACCOUNT -> "Sign in to your Jaltadex account"
        Step.MIC -> "Allow the microphone"
        Step.ACCESSIBILITY -> "Turn on the Jaltadex accessibility service"
        Step.NOTIFICATIONS -> "Allow notifications"
    }
}
