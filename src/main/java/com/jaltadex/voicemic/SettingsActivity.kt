/*
 * Builds a settings screen that loads each stored preference from Prefs into its control and then
 * writes every user change back. Changes that affect the bubble also call live() to push them to
 * the running bubble. A local MicOverlayView preview follows the scale, opacity and side controls.
 * Stored values are loaded into the controls before the change listeners are attached, so loading
 * never fires a listener. The formatting, vocabulary and account rows are redrawn in onResume
 * because they can change while another activity is open.
 */
package com.jaltadex.voicemic

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import com.jaltadex.voicemic.databinding.ActivitySettingsBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.slider.Slider

/**
 * Settings — bubble (size/opacity/side), idle-shrink, signed-in account,
 * sign-out, reset position.
 *
 * Edge-to-edge: the window draws under the gesture/status bars, so insets
 * are applied as padding via [ViewCompat].
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any use; touching it earlier would throw because it is lateinit.
     */
    private lateinit var b: ActivitySettingsBinding
    /**
     * An in-screen copy of the bubble for previewing; it is separate from the overlay drawn by the
     * accessibility service.
     */
    private lateinit var preview: MicOverlayView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any Prefs read below.
        Prefs.init(this)

        // Edge-to-edge — insets managed per-view.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Light bars mean dark system icons, for use over the light background.
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }

        b = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(b.root)
        // Only top and bottom system-bar insets become padding; side insets are ignored. The
        // insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(b.root) { v, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(top = sb.top, bottom = sb.bottom)
            insets
        }

        b.btnBack.setOnClickListener { finish() }

        // ── preview ─────────────────────────────────────────────────────
        preview = MicOverlayView(this).apply {
            setUserScale(Prefs.bubbleScale)
            setUserAlpha(Prefs.bubbleOpacity)
            // Only the exact value "left" mirrors the preview; any other stored side shows it
            // unmirrored.
            setMirrored(Prefs.bubbleSide == "left")
            setState(MicOverlayView.State.IDLE)
        }
        b.bubblePreviewContainer.addView(
            preview,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER,
            ),
        )

        // ── bubble size / opacity ───────────────────────────────────────
        setSlider(b.sliderScale, Prefs.bubbleScale)
        // Unlike the idle-shrink, animation and waveform sliders, the snapped value is not written
        // back here. The stored scale and opacity stay unchanged until the slider moves.
        setSlider(b.sliderOpacity, Prefs.bubbleOpacity)

        // ── idle shrink ─────────────────────────────────────────────────
        // Writes the snapped value back so the stored pref matches what the slider shows.
        Prefs.idleShrinkScale = setSlider(b.sliderShrink, Prefs.idleShrinkScale)
        b.switchIdleShrink.isChecked = Prefs.idleShrinkEnabled

        // ── bubble side ─────────────────────────────────────────────────
        b.toggleSide.check(
            if (Prefs.bubbleSide == "left") b.btnSideLeft.id else b.btnSideRight.id,
        )

        // ── animation speed ─────────────────────────────────────────────
        Prefs.animSpeed = setSlider(b.sliderAnimSpeed, Prefs.animSpeed)
        // Snapped and written back like animation speed, so the stored value matches the slider.
        Prefs.waveformSensitivity = setSlider(b.sliderWaveform, Prefs.waveformSensitivity)

        // Each listener writes the pref before calling live(), because live() pushes whatever
        // Prefs currently holds.
        b.sliderScale.addOnChangeListener { _, v, _ ->
            Prefs.bubbleScale = v; preview.setUserScale(v); live()
        }
        b.sliderOpacity.addOnChangeListener { _, v, _ ->
            Prefs.bubbleOpacity = v; preview.setUserAlpha(v); live()
        }
        b.sliderShrink.addOnChangeListener { _, v, _ -> Prefs.idleShrinkScale = v; live() }
        // Turning the switch off hides the shrink label and slider; turning it on shows them
        // again.
        b.switchIdleShrink.setOnCheckedChangeListener { _, on ->
            Prefs.idleShrinkEnabled = on
            setSectionVisible(on, b.labelShrinkAmount, b.sliderShrink)
            live()
        }
        // The toggle group reports both the button losing its check and the one gaining it.
        // Ignoring the uncheck event means only the newly selected side is stored.
        b.toggleSide.addOnButtonCheckedListener { _, id, checked ->
            if (!checked) return@addOnButtonCheckedListener
            Prefs.bubbleSide =
                if (id == b.btnSideLeft.id) "left" else "right"
            preview.setMirrored(Prefs.bubbleSide == "left")
            live()
        }
        b.sliderAnimSpeed.addOnChangeListener { _, v, _ -> Prefs.animSpeed = v; live() }
        b.sliderWaveform.addOnChangeListener { _, v, _ ->
            Prefs.waveformSensitivity = v; live()
        }

        // ── formatting mode ─────────────────────────────────────────────
        updateFormattingRow()
        // The new mode is shown on return because onResume calls updateFormattingRow.
        b.rowFormatting.setOnClickListener {
            startActivity(Intent(this, FormattingActivity::class.java))
        }

        // ── vocabulary ──────────────────────────────────────────────────
        updateVocabRow()
        b.rowVocabulary.setOnClickListener {
            startActivity(Intent(this, VocabularyActivity::class.java))
        }

        // ── languages (multi-select picker) ─────────────────────────────
        updateLanguageRow()
        b.rowLanguage.setOnClickListener { showLanguagePicker() }

        // ── AI summary · undo · clipboard ───────────────────────────────
        b.switchAiSummary.isChecked = Prefs.aiSummarizationEnabled
        // These toggles are only stored and do not call live().
        b.switchAiSummary.setOnCheckedChangeListener { _, on ->
            Prefs.aiSummarizationEnabled = on
        }
        b.switchUndo.isChecked = Prefs.undoEnabled
        b.switchUndo.setOnCheckedChangeListener { _, on -> Prefs.undoEnabled = on }
        b.switchClipboard.isChecked = Prefs.clipboardCopyEnabled
        b.switchClipboard.setOnCheckedChangeListener { _, on ->
            Prefs.clipboardCopyEnabled = on
        }

        // ── updates · analytics · version ───────────────────────────────
        b.switchUpdates.isChecked = Prefs.updateChecksEnabled
        b.switchUpdates.setOnCheckedChangeListener { _, on -> Prefs.updateChecksEnabled = on }
        b.switchAnalytics.isChecked = Prefs.analyticsEnabled
        b.switchAnalytics.setOnCheckedChangeListener { _, on ->
            if (!on) Analytics.track("analytics_off") // tracked before analytics is switched off
            Prefs.analyticsEnabled = on
        }
        // BuildConfig.VERSION_NAME is filled in by the Android build.
        b.updateVersionLabel.text = "You have ${BuildConfig.VERSION_NAME}"

        // ── live streaming ──────────────────────────────────────────────
        b.switchStreaming.isChecked = Prefs.streamingEnabled
        // The chunk length is stored as an Int, and the snapped float is not written back.
        setSlider(b.sliderStream, Prefs.streamChunkSeconds.toFloat())
        updateStreamLabel(Prefs.streamChunkSeconds)
        b.switchStreaming.setOnCheckedChangeListener { _, on ->
            Prefs.streamingEnabled = on
            setSectionVisible(on, b.labelStream, b.sliderStream)
        }
        // toInt() truncates the value; for example, 4.0 stores 4 and the label shows "·
        // recommended".
        b.sliderStream.addOnChangeListener { _, v, _ ->
            Prefs.streamChunkSeconds = v.toInt()
            updateStreamLabel(v.toInt())
            live()
        }

        // ── haptic feedback ─────────────────────────────────────────────
        b.switchHaptics.isChecked = Prefs.hapticsEnabled
        // Any stored strength other than "light" or "heavy", including unknown strings, selects
        // Normal.
        b.toggleHaptic.check(
            when (Prefs.hapticStrength) {
                "light" -> b.btnHapticLight.id
                "heavy" -> b.btnHapticHeavy.id
                else -> b.btnHapticNormal.id
            },
        )
        b.switchHaptics.setOnCheckedChangeListener { _, on ->
            Prefs.hapticsEnabled = on
            setSectionVisible(on, b.labelHapticStrength, b.toggleHaptic)
        }
        // Only the check event is handled; an id other than Light or Heavy maps to "normal".
        b.toggleHaptic.addOnButtonCheckedListener { _, id, checked ->
            if (!checked) return@addOnButtonCheckedListener
            Prefs.hapticStrength = when (id) {
                b.btnHapticLight.id -> "light"
                b.btnHapticHeavy.id -> "heavy"
                else -> "normal"
            }
            // Give the user a preview tick at the new strength.
            Haptics(this).recordingStop()
        }

        // ── honor the initial visibility flags ──────────────────────────
        setSectionVisible(Prefs.idleShrinkEnabled, b.labelShrinkAmount, b.sliderShrink)
        // Needed because setting isChecked earlier ran before the switch listeners were attached.
        // Without these calls, hidden sections would still show on first load.
        setSectionVisible(Prefs.streamingEnabled, b.labelStream, b.sliderStream)
        setSectionVisible(Prefs.hapticsEnabled, b.labelHapticStrength, b.toggleHaptic)

        // ── account ─────────────────────────────────────────────────────
        b.btnSignOut.setOnClickListener {
            // Runs on a separate thread to keep the call off the main thread. logout() clears the
            // local account whatever the server answers; the account card is redrawn after it.
            Thread { JaltadexApi.logout(); runOnUiThread { refreshAccount() } }.start()
            // Disables the feature and tells the accessibility service, the tile and the widgets,
            // so the bubble reacts at once.
            Setup.setEnabled(this, false)
        }

        // ── reset bubble calibration ────────────────────────────────────
        b.resetPositionBtn.setOnClickListener {
            // Clears the stored calibration first, then asks the service to move the live bubble
            // to its default spot.
            Prefs.resetCalibration()
            JaltadexAccessibilityService.repositionToDefault()
            Toast.makeText(this, "Bubble position reset", Toast.LENGTH_SHORT).show()
        }

        // Draws the account card on first load; onResume redraws it on later visits.
        refreshAccount()
        Anim.staggerRows(listOf(b.btnBack))
    }

    /** Pushes the current prefs to the live bubble. */
    private fun live() = JaltadexAccessibilityService.applyLiveSettings()

    /** Applies a stored value to a slider, snapping it to the slider's step so a
     * raw/non-step stored value can never make Material's slider throw on a later
     * value set. Clamps to the slider range and returns the stored (snapped) value. */
    private fun setSlider(slider: Slider, value: Float): Float {
        // Example: valueFrom 0.5, step 0.25, stored 1.1 gives (1.1 − 0.5) / 0.25 = 2.4, which
        // rounds to 2, giving 1.0. A stored 3.0 on a slider ending at 2.0 snaps to 3.0 and is then
        // clamped to 2.0.
        val min = slider.valueFrom
        val max = slider.valueTo
        val step = slider.stepSize
        // A step of 0 means a continuous slider, so the value is only clamped.
        val snapped = if (step > 0f) min + Math.round((value - min) / step) * step else value
        val clamped = snapped.coerceIn(min, max)
        slider.value = clamped
        return clamped
    }

    private fun updateStreamLabel(secs: Int) {
        // The "recommended" suffix appears only at exactly 4 seconds.
        b.labelStream.text = "Insert every ${secs}s" + if (secs == 4) " · recommended" else ""
    }

    private fun updateFormattingRow() {
        val m = TransformModes.current()
        b.valueFormatting.text = m.label
        b.valueFormattingSub.text = m.sub
    }

    private fun updateVocabRow() {
        val n = Prefs.vocabulary.size
        // 0 shows "None", 1 shows "1 word", and 3 shows "3 words".
        b.valueVocabulary.text = if (n == 0) "None" else "$n word${if (n == 1) "" else "s"}"
    }

    private fun updateLanguageRow() {
        // The language summary is rebuilt from the stored set, which is empty when Auto is chosen.
        b.valueLanguage.text = Languages.summary(Prefs.selectedLanguages)
    }

    /**
     * Multi-select language picker. "Save" stores the checked language codes;
     * choosing "Auto" clears the set.
     */
    private fun showLanguagePicker() {
        // The Languages.all order defines the dialog rows, so index i in names and checked refers
        // to langs[i].
        val langs = Languages.all
        val names = langs.map { it.name }.toTypedArray()
        // Pre-checks stored codes. Item clicks change only this local array, so Cancel discards
        // them and Prefs changes only on Save or Auto.
        val checked = BooleanArray(langs.size) { i -> langs[i].code in Prefs.selectedLanguages }
        MaterialAlertDialogBuilder(this)
            .setTitle("Languages you dictate in")
            .setMultiChoiceItems(names, checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setNeutralButton("Auto (any)") { _, _ ->
                Prefs.selectedLanguages = emptySet()
                // An empty set is how Auto is stored.
                updateLanguageRow()
            }
            .setPositiveButton("Save") { _, _ ->
                val picked = langs.indices
                    .filter { checked[it] }
                    .map { langs[it].code }
                    .toSet()
                // Saving with no box checked also stores an empty set, the same result as Auto.
                Prefs.selectedLanguages = picked
                updateLanguageRow()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun setSectionVisible(visible: Boolean, vararg views: View) {
        // GONE rather than INVISIBLE, so hidden controls take no space in the layout.
        val vis = if (visible) View.VISIBLE else View.GONE
        views.forEach { it.visibility = vis }
    }

    /**
     * Redraws the rows that other screens can change. The language row is instead updated by the
     * picker's own callbacks.
     */
    override fun onResume() {
        super.onResume()
        refreshAccount()
        updateVocabRow()
        updateFormattingRow()
    }

    private fun refreshAccount() {
        // A null email shows "Signed in". The plan gets its first character uppercased, so "pro"
        // becomes "Pro plan".
        if (Prefs.isLoggedIn()) {
            b.settingsEmail.text = Prefs.email ?: "Signed in"
            b.settingsPlan.text =
                Prefs.plan.replaceFirstChar { it.uppercase() } + " plan"
            b.btnSignOut.visibility = View.VISIBLE
        } else {
            b.settingsEmail.text = "Not signed in"
            b.settingsPlan.text = ""
            // Sign-out is hidden while logged out, so it can only be tapped while signed in.
            b.btnSignOut.visibility = View.GONE
        }
    }
}
