package com.jaltadex.voicemic

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import com.jaltadex.voicemic.databinding.ActivityMainBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Bottom-navigation shell. Each tab is a Fragment hosted in one container;
 * tabs are shown/hidden (not recreated) and are created lazily on first use.
 */
class MainActivity : AppCompatActivity() {

    /** A hostable tab page; signals it has become the visible tab. */
    interface TabPage { fun onTabShown() }

    private lateinit var b: ActivityMainBinding
    private var updateChecked = false
    private var currentTab = TAB_DICTATE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)

        // Send first-run users to onboarding before inflating the main UI.
        if (!Prefs.onboardingCompleted) {
            startActivity(Intent(this, OnboardingActivity::class.java))
            finish()
            return
        }

        // Edge-to-edge: the decor does not fit the system windows; the content
        // is padded for the status bar and the bottom nav for the nav bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Dark status and navigation bar icons.
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)
        ViewCompat.setOnApplyWindowInsetsListener(b.root) { root, insets ->
            val sys = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            root.updatePadding(top = sys.top)
            // Hide the bottom nav while the keyboard is up and lift the active
            // tab page above it, so it can never cover the page's own controls.
            val imeOpen = ime.bottom > sys.bottom
            b.bottomNav.visibility = if (imeOpen) View.GONE else View.VISIBLE
            b.bottomNav.updatePadding(bottom = if (imeOpen) 0 else sys.bottom)
            // ime.bottom already spans the nav bar, so no separate nav-bar padding is added while
            // it is open.
            b.tabHost.updatePadding(bottom = if (imeOpen) ime.bottom else 0)
            // Returned unconsumed so child views still receive the insets.
            insets
        }

        b.bottomNav.setOnItemSelectedListener { item ->
            show(
                when (item.itemId) {
                    R.id.tab_listen -> TAB_LISTEN
                    R.id.tab_history -> TAB_HISTORY
                    R.id.tab_you -> TAB_YOU
                    else -> TAB_DICTATE
                },
            )
            true
        }

        // Restored pages come back under their tags, so show() reuses them instead of adding
        // duplicates.
        selectTab(savedInstanceState?.getString(STATE_TAB) ?: TAB_DICTATE)
        handleIntent(intent)
        refreshAccount()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces getIntent() so a later recreation passes this intent, not the launch intent, to
        // handleIntent.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_TAB, currentTab)
    }

    override fun onResume() {
        super.onResume()
        Analytics.appOpenedToday()
        // Coming back from another screen (Formatting, Settings, permissions…) refreshes the shown
        // tab; onCreate's first show also runs before the tab has its view.
        if (::b.isInitialized) (supportFragmentManager.findFragmentByTag(currentTab) as? TabPage)?.onTabShown()
        // Show a pending sign-in error, if any.
        Prefs.consumeLastAuthError()?.let {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        }
    }

    // ----- intents -------------------------------------------------------

    private fun handleIntent(intent: Intent?) {
        // Handled extras are removed because onCreate hands the same intent back here after
        // recreation, which would otherwise reopen Listen or switch tabs again.
        intent ?: return
        // Listen text takes priority over a plain tab switch.
        intent.getStringExtra(EXTRA_LISTEN_TEXT)?.let { text ->
            intent.removeExtra(EXTRA_LISTEN_TEXT)
            openListen(text, intent.getStringExtra("from") ?: "intent")
            // Returning here ignores any EXTRA_TAB in the same intent.
            return
        }
        intent.getStringExtra(EXTRA_TAB)?.let { tab ->
            intent.removeExtra(EXTRA_TAB)
            selectTab(tab)
        }
    }

    // ----- tab switching -------------------------------------------------

    fun selectTab(tab: String) {
        val id = when (tab) {
            TAB_LISTEN -> R.id.tab_listen
            TAB_HISTORY -> R.id.tab_history
            TAB_YOU -> R.id.tab_you
            else -> R.id.tab_dictate
        }
        // Setting the item that is already selected does not run the item-selected listener, so
        // the page is shown directly; this covers the first call in onCreate, where the first item
        // starts selected.
        if (b.bottomNav.selectedItemId == id) show(tab) else b.bottomNav.selectedItemId = id
    }

    private fun show(tab: String) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction().setReorderingAllowed(true)
        for (t in listOf(TAB_DICTATE, TAB_LISTEN, TAB_HISTORY, TAB_YOU)) {
            val f = fm.findFragmentByTag(t)
            if (t == tab) {
                // Pages are created on first use and tagged with their tab name, which is the only
                // way they are looked up later.
                if (f == null) ft.add(R.id.tabHost, newTab(t), t) else ft.show(f)
            } else {
                if (f != null) ft.hide(f)
            }
        }
        // Committed synchronously so the findFragmentByTag calls right after this, and the one in
        // openListen, see a fragment added in this transaction.
        ft.commitNow()
        // Fire only on an actual tab switch (not on rebuild/resume re-selection).
        if (currentTab != tab) Analytics.track("tab", mapOf("tab" to tab))
        currentTab = tab
        (fm.findFragmentByTag(tab) as? TabPage)?.onTabShown()
    }

    private fun newTab(t: String): Fragment = when (t) {
        TAB_LISTEN -> ListenFragment()
        TAB_HISTORY -> HistoryFragment()
        TAB_YOU -> YouFragment()
        else -> DictateFragment()
    }

    /** Fill the Listen tab with [text] and switch to it. */
    fun openListen(text: String, from: String) {
        // Fires only when Listen opens prefilled with content, keeping this
        // distinct from a plain "tab" event for listen.
        Analytics.track("listen_prefill", mapOf("from" to from, "chars" to text.length))
        selectTab(TAB_LISTEN)
        (supportFragmentManager.findFragmentByTag(TAB_LISTEN) as? ListenFragment)
            ?.setText(text)
    }

    /** First-time users create an account; returning users sign in. */
    fun promptSignIn(from: String) {
        // Any stored email or an expired session means a returning user, so the dialog is skipped.
        if (Prefs.sessionExpired || Prefs.email != null) {
            Nav.openSignIn(this, createFirst = false, from = from)
            return
        }
        MaterialAlertDialogBuilder(this)
            .setTitle("You'll need a free account")
            .setMessage("Your dictation minutes and voices live on your Jaltadex account. No card needed.")
            .setPositiveButton("Create account") { _, _ -> Nav.openSignIn(this, createFirst = true, from = from) }
            .setNeutralButton("I have one") { _, _ -> Nav.openSignIn(this, createFirst = false, from = from) }
            .show()
    }

    private fun refreshAccount() {
        if (!Prefs.isLoggedIn()) return
        Thread {
            val r = JaltadexApi.me()
            runOnUiThread {
                // The request finishes on a background thread and may return after the activity is
                // closing.
                if (isFinishing) return@runOnUiThread
                if (r.user != null) {
                    // A network failure or other error leaves sessionExpired unchanged;
                    // "unauthorized" sets it only when no password is stored.
                    Prefs.sessionExpired = false
                } else if (r.error == "unauthorized" && Prefs.password == null) {
                    Prefs.sessionExpired = true
                }
                (supportFragmentManager.findFragmentByTag(currentTab) as? TabPage)?.onTabShown()
            }
        }.start()
    }

    fun checkForUpdate(banner: View, label: TextView) {
        if (!Prefs.updateChecksEnabled) {
            banner.visibility = View.GONE
            return
        }
        // After one check, later calls run again only while the banner is shown, refreshing its
        // text and click target.
        if (updateChecked && banner.visibility != View.VISIBLE) return
        updateChecked = true
        Thread {
            // No release info leaves the banner as it was.
            val rel = JaltadexApi.latestRelease() ?: return@Thread
            if (rel.versionCode <= BuildConfig.VERSION_CODE) return@Thread
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                label.text = "Update to ${rel.versionName.ifEmpty { "a new version" }} — tap to install"
                // update_shown fires only when the banner goes from hidden to visible.
                if (banner.visibility != View.VISIBLE) Analytics.track("update_shown", mapOf("to" to rel.versionName))
                banner.visibility = View.VISIBLE
                banner.setOnClickListener {
                    Analytics.track("update_click", mapOf("to" to rel.versionName))
                    Updater.downloadAndInstall(this, rel, rel.sha256)
                }
            }
        }.start()
    }

    companion object {
        const val EXTRA_TAB = "com.jaltadex.voicemic.TAB"
        const val EXTRA_LISTEN_TEXT = "com.jaltadex.voicemic.LISTEN_TEXT"
        private const val STATE_TAB = "tab"
        const val TAB_DICTATE = "dictate"
        const val TAB_LISTEN = "listen"
        const val TAB_HISTORY = "history"
        const val TAB_YOU = "you"
    }
}
