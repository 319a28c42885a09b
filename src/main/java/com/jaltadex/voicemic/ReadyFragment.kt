package com.jaltadex.voicemic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.jaltadex.voicemic.databinding.FragmentReadyBinding

/**
 * Final onboarding step. If everything is set up, turns the mic on once and
 * offers a toggle for it; enabling goes through Setup.setEnabled, which
 * reports the first missing prerequisite instead of enabling.
 * If anything's missing, shows a checklist of what remains and a link back.
 */
class ReadyFragment : Fragment() {

    private var _b: FragmentReadyBinding? = null
    private val b get() = _b!!

    /**
     * Together with Prefs.enabled this keeps render() from turning the mic back on after the user
     * switches it off. The flag lives only as long as this fragment instance.
     */
    private var autoEnabled = false   // only flip the auto-toggle the first time

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _b = FragmentReadyBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        b.btnDone.setOnClickListener {
            // Notify right away so the enabled state updates immediately.
            JaltadexAccessibilityService.notifyEnabledChanged()
            (activity as? OnboardingActivity)?.finishOnboarding()
        }
        b.linkBack.setOnClickListener {
            val ctx = requireContext()
            val first = Setup.missing(ctx).firstOrNull()
            (activity as? OnboardingActivity)?.goTo(if (first == Setup.Step.ACCOUNT) OnboardingActivity.PAGE_SIGNIN else OnboardingActivity.PAGE_PERMISSIONS)
        }

        b.tryInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) Analytics.track("try_focus", mapOf("from" to "onboarding"))
        }
        Anim.attachPressFeedback(b.btnDone)
        Anim.enterFade(b.content)
    }

    override fun onResume() {
        super.onResume()
        render()
    }

    private fun render() {
        val ctx = requireContext()
        val missing = Setup.missing(ctx)
        val allSet = missing.isEmpty()

        // First time everything's green: flip the mic on automatically. The
        // switch below still reflects (and can fix) the same state afterward.
        if (allSet && !Prefs.enabled && !autoEnabled) {
            // Set before setEnabled, so a failed attempt is not retried on every resume.
            autoEnabled = true
            Setup.setEnabled(ctx, true)
        }

        b.title.text = if (allSet) "You're set" else "Almost there"
        b.subtitle.text = if (allSet)
            "Open any app's keyboard. Tap the bubble to dictate, hold for push-to-talk."
        else
            "The floating mic needs ${if (missing.size == 1) "one more step" else "${missing.size} more steps"}. " +
            "You can finish them from the Dictate tab any time."

        b.missingList.visibility = if (allSet) View.GONE else View.VISIBLE
        b.missingList.text = missing.joinToString("\n") { "•  ${Setup.label(it)}" }
        b.linkBack.visibility = if (allSet) View.GONE else View.VISIBLE

        b.tryInput.visibility = if (allSet) View.VISIBLE else View.GONE

        b.btnDone.text = if (allSet) "Start using Jaltadex" else "Continue to the app"

        // Mic toggle card — greyed out until first-run setup is actually done.
        b.switchCard.alpha = if (allSet) 1f else 0.5f
        // Detach first so the programmatic isChecked below does not call setEnabled or log a
        // toggle.
        b.switchEnable.setOnCheckedChangeListener(null)
        // Shown off while setup is incomplete, even if Prefs.enabled is true.
        b.switchEnable.isChecked = allSet && Prefs.enabled
        b.switchEnable.setOnCheckedChangeListener { sw, checked ->
            val failing = Setup.setEnabled(ctx, checked)
            if (failing != null) {
                // A prerequisite is missing, so the switch is put back off.
                sw.isChecked = false
                Toast.makeText(ctx, "${Setup.label(failing)} first", Toast.LENGTH_SHORT).show()
            } else {
                Analytics.track("mic_toggle", mapOf("on" to checked, "from" to "onboarding"))
            }
            // Rebuilds the texts and re-attaches this listener from current prefs.
            render()   // reflect the real state either way
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
    }
}
