/*
 * Shows a consent dialog describing what the accessibility service reads, before the user reaches
 * the system Accessibility settings, plus a help dialog for the extra restricted-settings step.
 * Acceptance is stored in Prefs, so the consent dialog appears until the user agrees once.
 * openSettings goes through gate, so the analytics event and the settings screen both wait for
 * consent.
 */
package com.jaltadex.voicemic

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog

/**
 * Explicit consent gate for the AccessibilityService: shows what the service
 * sees/does before the user is sent to the system Accessibility screen.
 */
object A11yDisclosure {

    /**
     * The consent wording shown by gate, including the host that receives recorded audio.
     */
    private const val TEXT =
        "Jaltadex uses Android's Accessibility service to do two things:\n\n" +
        "•  find the text field you are typing in, so it can insert what you dictate\n" +
        "•  see where your keyboard is, so the mic bubble sits on top of it\n\n" +
        "What that means for your data: the service can read the contents of the text " +
        "field you are focused on. Jaltadex uses that only to place your dictation into " +
        "the field and to position the bubble. Field contents are never uploaded, stored, " +
        "or shared with anyone.\n\n" +
        "Only the audio you record by tapping the mic is sent to voice-dictation.example, where it is " +
        "transcribed and saved to your dictation history.\n\n" +
        "Password fields are always ignored — the bubble hides and nothing is read."

    /** Runs [onAccepted] only once the user agrees (immediately if already agreed). */
    fun gate(ctx: Context, onAccepted: () -> Unit) {
        // Once accepted, the callback runs at once with no dialog.
        if (Prefs.a11yDisclosureAccepted) { onAccepted(); return }
        AlertDialog.Builder(ctx)
            .setTitle("Before you turn this on")
            .setMessage(TEXT)
            .setNegativeButton("Not now", null)
            .setPositiveButton("I agree") { _, _ ->
                Prefs.a11yDisclosureAccepted = true
                // "Not now" has a null listener, so declining only dismisses the dialog: the flag
                // stays false and onAccepted is never run.
                onAccepted()
            }
            .show()
    }

    /** Open the system Accessibility screen, but only after consent. */
    fun openSettings(ctx: Context) {
        // Everything in this block runs only after consent, either stored or given just now.
        gate(ctx) {
            Analytics.track("a11y_settings_opened")
            // runCatching swallows a failed launch, such as no activity handling the action.
            runCatching { ctx.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)) }
        }
    }

    /** Restricted-settings workaround for sideloaded APKs (App info → ⋮). */
    fun showRestrictedSettingsHelp(ctx: Context) {
        // Tracked when the help is shown, whether or not App info is opened.
        Analytics.track("a11y_restricted_help")
        AlertDialog.Builder(ctx)
            .setTitle("One more Android step")
            .setMessage(
                "Android blocks this switch for apps installed outside the Play Store.\n\n" +
                "Open App info → tap ⋮ (top-right) → \"Allow restricted settings\", then come " +
                "back and turn Jaltadex on in Accessibility."
            )
            .setPositiveButton("Open app info") { _, _ ->
                runCatching {
                    // The "package:" URI selects this app's own details page.
                    ctx.startActivity(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + ctx.packageName)
                        )
                    )
                }
            }
            .setNegativeButton("Not now", null)
            .show()
    }
}
