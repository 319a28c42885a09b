package com.jaltadex.voicemic

import android.Manifest
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.jaltadex.voicemic.databinding.FragmentDictateBinding
import com.jaltadex.voicemic.databinding.ItemHistoryBinding
import com.jaltadex.voicemic.databinding.ItemSetupStepBinding

/**
 * Dictate tab: whether the floating mic is on, its switch, the setup
 * checklist while steps are missing, stats, recent dictations, a try-it
 * field and the update banner.
 */
class DictateFragment : Fragment(), MainActivity.TabPage {
    private var _b: FragmentDictateBinding? = null
    private val b get() = _b!!

    /** Mic and notifications are system dialogs; either answer redraws the checklist. */
    private val permLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { render() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentDictateBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        b.seeAllBtn.setOnClickListener { (activity as? MainActivity)?.selectTab(MainActivity.TAB_HISTORY) }
        b.tryInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Prefs.triedInApp = true
                Analytics.track("try_focus", mapOf("from" to "dictate"))
            }
        }
    }

    override fun onTabShown() {
        if (_b == null) return
        render()
        loadRecent()
        (activity as? MainActivity)?.checkForUpdate(b.updateBanner, b.updateBannerText)
    }

    private fun render() {
        val binding = _b ?: return
        val ctx = requireContext()
        val missing = Setup.missing(ctx)
        val running = Setup.running()

        binding.statusChip.text = when {
            running -> "MIC ON"
            missing.isNotEmpty() -> "SETUP NEEDED"
            else -> "MIC OFF"
        }
        binding.bigStatus.text = when {
            running -> "Voice typing is on"
            missing.isNotEmpty() -> "Finish setup to use voice typing"
            else -> "Voice typing is off"
        }
        val dot = when {
            running -> R.color.success
            missing.isNotEmpty() -> R.color.warn
            else -> R.color.muted
        }
        binding.statusDot.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(ctx, dot))

        // Detached while set from prefs, so only the user's flips reach Setup.setEnabled.
        binding.switchEnable.setOnCheckedChangeListener(null)
        binding.switchEnable.isChecked = Prefs.enabled
        binding.switchEnable.setOnCheckedChangeListener { sw, checked ->
            val failing = Setup.setEnabled(ctx, checked)
            if (failing != null) {
                sw.isChecked = false
                Toast.makeText(ctx, "${Setup.label(failing)} first", Toast.LENGTH_SHORT).show()
            } else {
                Analytics.track("mic_toggle", mapOf("on" to checked, "from" to "dictate"))
            }
            render()
        }

        binding.setupCard.visibility = if (missing.isEmpty()) View.GONE else View.VISIBLE
        val steps = Setup.Step.entries
        val done = steps.size - missing.size
        binding.setupProgress.text = "$done of ${steps.size} done"
        binding.setupBar.max = steps.size
        binding.setupBar.progress = done
        binding.setupRows.removeAllViews()
        steps.forEachIndexed { i, step ->
            val row = ItemSetupStepBinding.inflate(layoutInflater, binding.setupRows, true)
            val isDone = step !in missing
            row.stepBadge.text = if (isDone) "✓" else "${i + 1}"
            row.stepBadge.setBackgroundResource(if (isDone) R.drawable.step_badge_done else R.drawable.step_badge_pending)
            row.stepTitle.text = Setup.label(step)
            row.stepSub.text = when (step) {
                Setup.Step.ACCOUNT -> "Your minutes and history live on your account"
                Setup.Step.MIC -> "Needed to hear you"
                Setup.Step.ACCESSIBILITY -> "Puts the mic bubble over your keyboard"
                Setup.Step.NOTIFICATIONS -> "Shows while the mic is listening"
            }
            row.stepAction.visibility = if (isDone) View.GONE else View.VISIBLE
            row.stepAction.text = when (step) {
                Setup.Step.ACCOUNT -> "Sign in"
                Setup.Step.ACCESSIBILITY -> "Turn on"
                else -> "Allow"
            }
            row.stepAction.setOnClickListener { fix(step) }
        }

        binding.statWords.text = "%,d words".format(Prefs.wordsDictated)
        binding.statTime.text = "%,d min saved".format(Prefs.minutesSaved)
    }

    private fun fix(step: Setup.Step) {
        Analytics.track("setup_fix", mapOf("step" to step.name.lowercase(), "from" to "dictate"))
        when (step) {
            Setup.Step.ACCOUNT -> (activity as? MainActivity)?.promptSignIn("dictate_setup")
            Setup.Step.MIC -> permLauncher.launch(Manifest.permission.RECORD_AUDIO)
            Setup.Step.ACCESSIBILITY -> A11yDisclosure.openSettings(requireContext())
            // Only reported missing from API 33, where the runtime permission exists.
            Setup.Step.NOTIFICATIONS ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    /** The newest dictations from the account; hidden while signed out. */
    private fun loadRecent() {
        val signedIn = Setup.signedIn()
        b.recentHeader.visibility = if (signedIn) View.VISIBLE else View.GONE
        if (!signedIn) {
            b.recentEmpty.visibility = View.GONE
            b.recentList.removeAllViews()
            return
        }
        Thread {
            val items = JaltadexApi.history(RECENT)
            activity?.runOnUiThread {
                val binding = _b ?: return@runOnUiThread
                // A failed load keeps whatever is already listed.
                if (items == null) {
                    if (binding.recentList.childCount == 0) {
                        binding.recentEmpty.text = "Couldn't load your recent dictations."
                        binding.recentEmpty.visibility = View.VISIBLE
                    }
                    return@runOnUiThread
                }
                binding.recentEmpty.text = "No dictations yet."
                binding.recentEmpty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                binding.recentList.removeAllViews()
                for (item in items) {
                    val row = ItemHistoryBinding.inflate(layoutInflater, binding.recentList, true)
                    row.itemText.text = item.text
                    row.itemMeta.text = HistoryFragment.metaLine(item)
                    row.itemCopy.visibility = View.GONE
                    row.itemDelete.visibility = View.GONE
                    row.rowRoot.setOnClickListener { (activity as? MainActivity)?.selectTab(MainActivity.TAB_HISTORY) }
                }
            }
        }.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
    }

    private companion object {
        const val RECENT = 3
    }
}
