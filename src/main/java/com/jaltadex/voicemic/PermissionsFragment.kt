package com.jaltadex.voicemic

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.jaltadex.voicemic.databinding.FragmentPermissionsBinding

/**
 * Permissions step. Rows for Microphone, Accessibility, Notifications and
 * Battery, plus an optional overlay section. Mic and notifications are system
 * dialogs fired from here; Accessibility and battery deep-link to Settings and
 * the result is picked back up in onResume().
 */
class PermissionsFragment : Fragment() {

    /**
     * Valid only between onCreateView and onDestroyView; `b` throws once this is nulled.
     */
    private var _b: FragmentPermissionsBinding? = null
    private val b get() = _b!!

    /**
     * Set just before leaving for Accessibility settings and cleared on the next resume, so the
     * accessibility result is tracked once per trip and not on every resume.
     */
    private var awaitingAccessibility = false
    /** Last-known states, so refreshUi() can tell which row just flipped to done. */
    private var prevMic = false
    private var prevAcc = false
    private var prevNotif = false
    private var prevBatt = false

    /**
     * Launchers are registered as property initializers because registerForActivityResult must run
     * while the fragment is being created, not from a click.
     */
    private val micPermLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            Analytics.track("perm_result", mapOf("kind" to "mic", "granted" to granted, "from" to "onboarding"))
            refreshUi()
        }

    private val notifPermLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            Analytics.track("perm_result", mapOf("kind" to "notifications", "granted" to granted, "from" to "onboarding"))
            refreshUi()
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _b = FragmentPermissionsBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        b.rowMic.setOnClickListener { requestMic() }
        b.micBtn.setOnClickListener { requestMic() }
        b.rowAccessibility.setOnClickListener { openAccessibility() }
        b.accBtn.setOnClickListener { openAccessibility() }
        b.rowNotif.setOnClickListener { requestNotifications() }
        b.notifBtn.setOnClickListener { requestNotifications() }
        b.rowBattery.setOnClickListener { requestBattery() }
        b.battBtn.setOnClickListener { requestBattery() }

        // Overlay is optional — tapping the header toggles the explanation.
        b.rowOverlayHeader.setOnClickListener { toggleOverlay() }
        b.overlayBtn.setOnClickListener { requestOverlay() }

        b.btnContinue.setOnClickListener { (activity as? OnboardingActivity)?.goNext() }
        Anim.attachPressFeedback(b.btnContinue)
        // Permission rows animate in.
        Anim.staggerRows(
            listOf(b.rowMic, b.rowAccessibility, b.rowNotif, b.rowBattery, b.rowOverlayHeader)
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, which also picks up battery and overlay changes made in Settings,
        // since those intents return no result here.
        refreshUi()
        // Returning from the system Accessibility page.
        if (awaitingAccessibility) {
            awaitingAccessibility = false
            val on = isAccessibilityOn()
            Analytics.track("perm_result", mapOf("kind" to "accessibility", "granted" to on, "from" to "onboarding"))
            if (!on) showRestrictedSettingsHelp()
        }
    }

    // ── Requests ───────────────────────────────────────────────────────────

    private fun requestMic() {
        // Already granted: no prompt and no perm_prompt event.
        if (hasMic()) return
        Analytics.track("perm_prompt", mapOf("kind" to "mic"))
        micPermLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }

    private fun requestNotifications() {
        // Below API 33 there is no runtime notification permission, and hasNotifications() reports
        // true, so the row shows done and this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotifications())
            notifPermLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun openAccessibility() {
        awaitingAccessibility = true
        A11yDisclosure.openSettings(requireContext())
    }

    private fun showRestrictedSettingsHelp() {
        // requireContext() would throw if the fragment was detached before onResume reached here.
        if (!isAdded) return
        A11yDisclosure.showRestrictedSettingsHelp(requireContext())
    }

    /**
     * Opens the system battery-optimization exemption for Jaltadex, falling back
     * to the generic list if the direct intent is rejected.
     */
    private fun requestBattery() {
        // Recorded on every tap, even when already exempt or when both intents fail.
        Prefs.batteryHintShown = true
        val ctx = requireContext()
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (pm.isIgnoringBatteryOptimizations(ctx.packageName)) return   // already done
        try {
            startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:${ctx.packageName}")))
        } catch (e: Exception) {
            // Generic optimization list, used when the per-app request intent cannot be started;
            // if this fails too, the tap does nothing.
            try { startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) }
            catch (_: Exception) { /* no-op — nothing else to fall back to */ }
        }
    }

    /** Optional overlay permission. */
    private fun requestOverlay() {
        val ctx = requireContext()
        // When already granted the tap does nothing; overlay is not part of the 4-step progress
        // count.
        if (!Settings.canDrawOverlays(ctx)) {
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${ctx.packageName}")))
        }
    }

    private fun toggleOverlay() {
        overlayExpanded = !overlayExpanded
        b.overlayContent.visibility = if (overlayExpanded) View.VISIBLE else View.GONE
        // 270° while expanded, 90° while collapsed, over 180 ms.
        b.overlayChevron.animate().rotation(if (overlayExpanded) 270f else 90f).setDuration(180).start()
    }
    private var overlayExpanded = false

    // ── Checks ─────────────────────────────────────────────────────────────

    private fun hasMic() = ContextCompat.checkSelfPermission(
        requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    private fun hasNotifications() = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED

    /**
     * True if the JaltadexAccessibilityService is running, or if it is listed
     * in the enabled accessibility services setting.
     */
    private fun isAccessibilityOn(): Boolean {
        // A running service counts as on without reading the secure setting.
        if (JaltadexAccessibilityService.isRunning) return true
        val ctx = requireContext()
        val expected = "${ctx.packageName}/${JaltadexAccessibilityService::class.java.name}"
        val enabled = Settings.Secure.getString(
            ctx.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
        ) ?: return false
        // The setting is a colon-separated list of component names; a match is a case-insensitive
        // substring of either the full class name or the ".JaltadexAccessibilityService" short
        // form.
        return enabled.split(':').any {
            it.contains(expected, ignoreCase = true)
                || it.contains("${ctx.packageName}/.JaltadexAccessibilityService", ignoreCase = true)
        }
    }

    private fun isBatteryExempt(): Boolean {
        val ctx = requireContext()
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(ctx.packageName)
    }

    private fun refreshUi() {
        val mic = hasMic()
        val acc = isAccessibilityOn()
        val notif = hasNotifications()
        val batt = isBatteryExempt()

        // The prev* values are still the previous refresh's, so styleRow sees the transition. They
        // start false, so on the first refresh every already-granted row pops.
        styleRow(b.micNum, b.micCheck, b.micBtn, mic, prevMic, "Grant")
        styleRow(b.accNum, b.accCheck, b.accBtn, acc, prevAcc, "Enable")
        styleRow(b.notifNum, b.notifCheck, b.notifBtn, notif, prevNotif, "Grant")
        styleRow(b.battNum, b.battCheck, b.battBtn, batt, prevBatt, "Allow")

        // Remember states for the next refresh.
        prevMic = mic; prevAcc = acc; prevNotif = notif; prevBatt = batt

        // Example: mic and notifications granted, accessibility and battery not, gives "2 of 4
        // done".
        val done = listOf(mic, acc, notif, batt).count { it }
        b.progressText.text = "$done of 4 done"
    }

    /**
     * Shows the step number until the row is granted, then swaps in a check
     * (popped once, on the transition) and disables the button.
     */
    private fun styleRow(
        num: TextView, check: ImageView, button: Button, done: Boolean, wasDone: Boolean, actionLabel: String
    ) {
        num.visibility = if (done) View.GONE else View.VISIBLE
        // Pop only on a false→true flip; later refreshes show the check without animating.
        if (done && !wasDone) {
            // The moment of success: pop, don't just appear.
            check.visibility = View.VISIBLE
            Anim.successPop(check)
        } else {
            check.visibility = if (done) View.VISIBLE else View.GONE
        }
        button.text = if (done) "Done" else actionLabel
        // Only the button is disabled; the row stays clickable, so each request function checks
        // its own state.
        button.isEnabled = !done
        button.alpha = if (done) 0.5f else 1f
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
    }
}
