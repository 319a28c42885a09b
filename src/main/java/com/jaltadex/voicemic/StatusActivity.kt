package com.jaltadex.voicemic

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.jaltadex.voicemic.databinding.ActivityStatusBinding

/**
 * Setup status, opened from the You tab: sign-in, microphone, accessibility, notifications and
 * battery, each with a chip, a reason and a button that does what the permissions page does.
 * Settings pages return no result, so every resume re-reads the real state.
 */
class StatusActivity : AppCompatActivity() {

    private lateinit var b: ActivityStatusBinding

    /** Registered at construction, as registerForActivityResult requires; mic and notifications share it. */
    private val permLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { render() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)
        // Draw behind the system bars; their insets are applied as padding below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, window.decorView).let {
            it.isAppearanceLightStatusBars = true
            it.isAppearanceLightNavigationBars = true
        }
        b = ActivityStatusBinding.inflate(layoutInflater)
        setContentView(b.root)
        ViewCompat.setOnApplyWindowInsetsListener(b.root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(v.paddingLeft, bars.top, v.paddingRight, bars.bottom)
            insets
        }

        b.btnBack.setOnClickListener { finish() }
        // An expired session signs back in; only a phone that never had an account creates one.
        b.signinBtn.setOnClickListener {
            Nav.openSignIn(this, createFirst = Prefs.email == null && !Prefs.sessionExpired, from = "status")
        }
        b.micBtn.setOnClickListener {
            Analytics.track("perm_prompt", mapOf("kind" to "mic"))
            permLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
        b.accBtn.setOnClickListener { A11yDisclosure.openSettings(this) }
        // Below API 33 notifications count as granted, so the button is hidden there.
        b.notifBtn.setOnClickListener { permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS) }
        b.battBtn.setOnClickListener { requestBattery() }
    }

    override fun onResume() {
        super.onResume()
        render()
    }

    private fun batteryExempt() =
        (getSystemService(POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)

    /** The per-app exemption request, or the generic list if that intent is rejected. */
    private fun requestBattery() {
        Prefs.batteryHintShown = true
        try {
            startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:$packageName")))
        } catch (e: Exception) {
            runCatching { startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) }
        }
    }

    private fun render() {
        val signedIn = Setup.signedIn()
        val states = listOf(
            row(b.signinChip, b.signinReason, b.signinBtn, signedIn,
                "Signed in as ${Prefs.email ?: "you"}",
                if (Prefs.sessionExpired) "Your session ended. Sign in again" else "Sign in to use dictation"),
            row(b.micChip, b.micReason, b.micBtn, Setup.hasMic(this),
                "Allowed", "Needed to hear you"),
            row(b.accChip, b.accReason, b.accBtn, Setup.accessibilityOn(this),
                "On", "Shows the mic bubble and types the text"),
            row(b.notifChip, b.notifReason, b.notifBtn, Setup.hasNotifications(this),
                "Allowed", "Keeps recording alive in the background"),
            row(b.battChip, b.battReason, b.battBtn, batteryExempt(),
                "Not optimised", "Stops the system from pausing the mic"),
        )
        // Dictation, minutes and history need the account, so the why shows only while it's missing.
        b.signinWhy.visibility = if (signedIn) View.GONE else View.VISIBLE
        b.signinBtn.text = if (Prefs.email == null && !Prefs.sessionExpired) "Create account" else "Sign in"
        val open = states.count { !it }
        b.summaryText.text = when (open) {
            0 -> "All set. Voice typing has everything it needs."
            1 -> "1 thing needs your attention."
            else -> "$open things need your attention."
        }
    }

    /** Chip and reason for one check; the button shows only while it's not done. Returns [done]. */
    private fun row(chip: TextView, reason: TextView, button: Button, done: Boolean,
                    doneText: String, todoText: String): Boolean {
        chip.text = if (done) "DONE" else "NEEDED"
        chip.setTextColor(ContextCompat.getColor(this, if (done) R.color.success else R.color.warn))
        reason.text = if (done) doneText else todoText
        button.visibility = if (done) View.GONE else View.VISIBLE
        return done
    }
}
