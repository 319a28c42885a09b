/*
 * Builds the account tab. The binding is inflated in onCreateView, the row listeners are wired
 * once in onViewCreated, and each time the host reports the tab shown, render redraws account
 * state from Prefs and Setup while refreshUsage fetches credit usage. The binding exists only
 * between onCreateView and onDestroyView, so every later callback reads _b and gives up when it is
 * null. Usage fetching and sign-out run their network calls on plain threads and post results back
 * through runOnUiThread, where they may find the view already gone.
 */
package com.jaltadex.voicemic

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jaltadex.voicemic.databinding.FragmentYouBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * "You" tab — account, current-plan hero, preference rows, support and
 * footer.
 *
 * The account actions (upgrade, Manage billing) open the website routes
 * rather than reimplementing native pricing/payments.
 */
class YouFragment : Fragment(), MainActivity.TabPage {
    /**
     * Non-null only while the view exists. b throws if it is read before onCreateView or after
     * onDestroyView.
     */
    private var _b: FragmentYouBinding? = null
    private val b get() = _b!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentYouBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        b.rowFormatting.setOnClickListener { open(FormattingActivity::class.java) }
        b.rowVocab.setOnClickListener { open(VocabularyActivity::class.java) }
        b.rowSettings.setOnClickListener { open(SettingsActivity::class.java) }
        b.rowStatus.setOnClickListener { open(StatusActivity::class.java) }
        b.rowBilling.setOnClickListener { Nav.openWeb(requireContext(), "/dashboard/billing") }
        b.rowFeedback.setOnClickListener { open(FeedbackActivity::class.java) }
        b.rowReport.setOnClickListener {
            startActivity(
                Intent(requireContext(), FeedbackActivity::class.java)
                    .putExtra(FeedbackActivity.EXTRA_REPORT, true),
            )
        }
        // Replays the onboarding tour.
        b.rowReplayTour.setOnClickListener {
            Analytics.track("tour_replay")
            startActivity(
                Intent(requireContext(), OnboardingActivity::class.java)
                    .putExtra(OnboardingActivity.EXTRA_REPLAY, true),
            )
        }
        b.rowSignOut.setOnClickListener { confirmSignOut() }
        b.footerVersion.text = "JALTADEX FOR ANDROID · V${BuildConfig.VERSION_NAME}"
    }

    override fun onTabShown() {
        // The tab can be reported shown while no view exists, and returning here keeps render and
        // refreshUsage from touching a missing binding.
        if (_b == null) return
        render()
        refreshUsage() // credits are account state — always live
    }

    private fun open(cls: Class<*>) =
        startActivity(Intent(requireContext(), cls))

    private fun render() {
        // Reads _b rather than b, so a call after the view is destroyed does nothing instead of
        // crashing.
        val binding = _b ?: return
        val signedIn = Setup.signedIn()
        // The comparison ignores case, so "FREE" and "Free" both count as the free plan.
        val isFree = Prefs.plan.equals("free", true)
        val email = Prefs.email

        binding.email.text = when {
            signedIn -> email ?: "Signed in"
            Prefs.sessionExpired -> "Signed out"
            else -> "Not signed in"
        }
        // Uses the uppercased first character of the email, for example "zoe@…" gives "Z". With no
        // email, or an empty one, it falls back to 'A'.
        binding.avatar.text = (email?.firstOrNull()?.uppercaseChar() ?: 'A').toString()
        binding.plan.text = if (signedIn) "${Prefs.plan.uppercase()} PLAN" else "NO ACCOUNT ON THIS PHONE"

        binding.creditsBlock.visibility = if (signedIn) View.VISIBLE else View.GONE

        // The hero is where account urgency lives: sign-in when signed out,
        // upgrade when free, nothing when paying (credits block is the status).
        if (!signedIn) {
            binding.btnPrimary.visibility = View.VISIBLE
            binding.btnSecondary.visibility = View.VISIBLE
            // An expired session or a stored email marks a returning user, so sign-in is offered
            // first. The two buttons pass opposite createFirst values, so each one opens the other
            // path.
            val expired = Prefs.sessionExpired || email != null
            binding.btnPrimary.text = if (expired) "Sign in" else "Create free account"
            binding.btnSecondary.text = if (expired) "Create a new account" else "I already have an account"
            binding.btnPrimary.setOnClickListener { Nav.openSignIn(requireContext(), createFirst = !expired, from = "you") }
            binding.btnSecondary.setOnClickListener { Nav.openSignIn(requireContext(), createFirst = expired, from = "you") }
        } else if (isFree) {
            binding.btnPrimary.visibility = View.VISIBLE
            binding.btnSecondary.visibility = View.GONE
            binding.btnPrimary.text = "Upgrade — more minutes, V3 voices"
            binding.btnPrimary.setOnClickListener {
                Analytics.track("upgrade_click", mapOf("from" to "you"))
                Nav.openWeb(requireContext(), "/pricing?utm_source=android-app")
            }
        } else {
            binding.btnPrimary.visibility = View.GONE
            binding.btnSecondary.visibility = View.GONE
        }

        // Billing and sign-out only mean something with an account behind them.
        binding.rowBilling.visibility = if (signedIn) View.VISIBLE else View.GONE
        // Each divider copies its row's visibility, so a hidden row leaves no stray separator
        // behind.
        binding.dividerBilling.visibility = binding.rowBilling.visibility
        binding.rowSignOut.visibility = if (signedIn) View.VISIBLE else View.GONE
        binding.dividerSignOut.visibility = binding.rowSignOut.visibility

        // Current values in the preference rows.
        val modeLabel = TransformModes.label(
            if (Prefs.aiSummarizationEnabled) "summary" else Prefs.transformMode,
        )
        binding.formattingValue.text = modeLabel.uppercase()
        val vocabCount = Prefs.vocabulary.size
        binding.vocabValue.text = if (vocabCount == 0) "" else vocabCount.toString()
    }

    private fun refreshUsage() {
        // Signed-out users get no network call. Their credits block is already hidden by render.
        if (!Setup.signedIn()) return
        Thread {
            val u = JaltadexApi.usage()
            activity?.runOnUiThread {
                // The thread can finish after the view is destroyed. A null response leaves the
                // previously shown values in place.
                val binding = _b ?: return@runOnUiThread
                if (u == null) return@runOnUiThread
                // The fetched tier is stored before render runs, so the hero, the plan label and
                // the free check all reflect it.
                Prefs.plan = u.planTier
                render() // a usage call can reveal a plan change
                binding.credits.text = "%,d credits left".format(u.available)
                // coerceAtLeast(1) avoids division by zero when the grant is 0, and coerceIn
                // clamps overuse. For example, 300 used of 1000 gives frac 0.3, so left is 0.7,
                // progress is 700 and the label reads "70% LEFT".
                val frac = (u.monthlyUsed.toDouble() / u.monthlyGrant.coerceAtLeast(1)).coerceIn(0.0, 1.0)
                val left = 1 - frac
                binding.creditsBar.progress = (left * 1000).toInt()
                binding.creditsPct.text = "${(left * 100).toInt()}% LEFT"
                // Integer division means 199 credits gives 0 ("Under a minute"). 13,000 credits
                // gives 65 minutes, shown as "1h 5m", and 13,000 / 1.5 gives 8,666 characters.
                val minutes = u.available / 200 // ≈200 credits/min
                binding.creditsSub.text = when {
                    minutes < 1 -> "Under a minute of dictation left this month"
                    minutes < 60 -> "≈ $minutes min of dictation, or %,d characters of listening".format((u.available / 1.5).toLong())
                    else -> "≈ ${minutes / 60}h ${minutes % 60}m of dictation, or %,d characters of listening".format((u.available / 1.5).toLong())
                }
            }
        }.start()
    }

    private fun confirmSignOut() {
        // The confirmation names what the act does — the floating mic is
        // switched off too.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Sign out?")
            .setMessage("The floating mic turns off until you sign in again. Your history stays on your account.")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Sign out") { _, _ ->
                Analytics.track("sign_out")
                // The floating mic is switched off immediately, whether or not the logout call
                // that follows succeeds.
                Setup.setEnabled(requireContext(), false)
                // Disabling the row blocks a second sign-out while logout runs. The row is
                // re-enabled once the call returns.
                b.rowSignOut.isEnabled = false
                Thread {
                    JaltadexApi.logout()
                    activity?.runOnUiThread {
                        // The tab can be gone after the call.
                        _b?.rowSignOut?.isEnabled = true
                        // Redraws the tab from whatever account state logout left behind. render
                        // itself returns early if the view is gone.
                        render()
                        // Take the user to the top — the sign-in hero is the
                        // obvious next step now it renders.
                        _b?.content?.scrollTo(0, 0)
                    }
                }.start()
            }
            .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here is what makes the _b null checks in render and the thread
        // callbacks skip their work.
        _b = null
    }
}
