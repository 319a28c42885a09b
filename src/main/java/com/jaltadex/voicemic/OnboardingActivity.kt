/*
 * Runs the onboarding tour as a four-page ViewPager2, with a Back button, a row of progress dots
 * and page transitions. Page changes flow through one page-change callback, which shows or hides
 * Back, resizes and recolours the dots and logs analytics. The fragments call goNext, goTo and
 * finishOnboarding to move through the tour, and read signupMode to pick their sign-in step. A
 * replay intent reuses the same pages but skips start tracking and leaves the completion flag
 * alone.
 */
package com.jaltadex.voicemic

import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jaltadex.voicemic.databinding.ActivityOnboardingBinding

/**
 * Host for the onboarding flow: a swipeable ViewPager2 with a Back button
 * and animated progress dots.
 *
 * Flow: Welcome → Sign in / Create account → Permissions → Ready.
 */
class OnboardingActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before anything reads it; dotViews keeps the dots in page order so
     * updateDots can match a dot to a page index.
     */
    private lateinit var b: ActivityOnboardingBinding
    private val dotViews = mutableListOf<View>()

    /** Which sign-in step the second page shows; survives process death. */
    var signupMode = true

    /**
     * Reads the current intent on every access, so the setIntent call in onNewIntent also changes
     * this value.
     */
    private val replay get() = intent?.getBooleanExtra(EXTRA_REPLAY, false) == true
    /**
     * Worked out once. If the setting can't be read, the scale defaults to 1 and animations stay
     * on. Only a scale of exactly 0 counts as reduced motion.
     */
    private val reducedMotion by lazy {
        val scale = runCatching { Settings.Global.getFloat(
            contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE) }.getOrDefault(1f)
        scale == 0f
    }
    private lateinit var haptics: Haptics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)
        haptics = Haptics(this)
        // A saved bundle value wins. On a fresh start it is true only when no email is stored and
        // the user is not logged in.
        signupMode = savedInstanceState?.getBoolean(STATE_SIGNUP)
            ?: (Prefs.email == null && !Prefs.isLoggedIn())
        // Fires only on a real first launch, not after recreation and not during a replay.
        if (savedInstanceState == null && !replay) {
            Analytics.track("onboarding_start")
        }

        // Dark status/nav bar icons regardless of the system theme.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }

        b = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(b.root)

        // Pad the root below the status bar and above the nav bar or keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(b.root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            // The bottom padding takes the larger of the nav bar and the keyboard. For example, a
            // 48px nav bar with a 300px keyboard gives 300px. The insets are returned unconsumed.
            v.setPadding(v.paddingLeft, bars.top, v.paddingRight,
                kotlin.math.max(bars.bottom, ime.bottom))
            insets
        }

        b.pager.adapter = OnboardingPagerAdapter(this)
        b.pager.isUserInputEnabled = true
        b.pager.clipChildren = true
        // Neighbouring pages fade and shrink slightly while dragging;
        // reduced motion keeps hard cuts.
        if (!reducedMotion) {
            // Position is 0 for the centred page and ±1 for a full neighbour. At 0.5 a page gets
            // alpha 0.7 and scaleY 0.98; at 1 it gets 0.4 and 0.96. The 0.9 scale floor only
            // applies beyond 2.5.
            b.pager.setPageTransformer { page, position ->
                val pageness = kotlin.math.abs(position)
                page.alpha = (1f - pageness * 0.6f).coerceIn(0f, 1f)
                page.scaleY = (1f - pageness * 0.04f).coerceAtLeast(0.9f)
            }
        }

        // The dots are built first, so updateDots inside the callback has views to resize.
        buildDots()
        b.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift
                // on page 0.
                b.btnBack.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
                updateDots(position)
                Analytics.track("onboarding_page",
                    mapOf("page" to position, "replay" to replay))
            }
        })

        b.btnBack.setOnClickListener {
            if (b.pager.currentItem > 0) {
                haptics.tick()
                b.pager.currentItem = b.pager.currentItem - 1
            } else {
                // On the first page, Back goes to the normal back handling instead of paging.
                onBackPressedDispatcher.onBackPressed()
            }
        }

        handleGoToPageExtra(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_SIGNUP, signupMode)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleGoToPageExtra(intent)
    }

    private fun handleGoToPageExtra(intent: Intent?) {
        // A missing extra gives -1, which the range check rejects. Posting delays the jump until
        // the pager can take it.
        val page = intent?.getIntExtra(EXTRA_GO_TO_PAGE, -1) ?: -1
        if (page !in 0 until PAGE_COUNT) return
        // Consume the extra so it navigates only once.
        intent?.removeExtra(EXTRA_GO_TO_PAGE)
        b.pager.post { goTo(page) }
    }

    private fun buildDots() {
        b.dots.removeAllViews(); dotViews.clear()
        val dp = resources.displayMetrics.density
        // Each dot is 8dp square with 4dp on each side. At density 2 that is 16px wide with 8px
        // margins.
        repeat(PAGE_COUNT) {
            val dot = View(this).apply {
                setBackgroundResource(R.drawable.dot_pill)
                layoutParams = LinearLayout.LayoutParams((8 * dp).toInt(), (8 * dp).toInt()).apply {
                    marginStart = (4 * dp).toInt(); marginEnd = (4 * dp).toInt()
                }
            }
            b.dots.addView(dot); dotViews.add(dot)
        }
        updateDots(0)
    }

    /** Animate the active dot widening to a pill. */
    private fun updateDots(active: Int) {
        val dp = resources.displayMetrics.density
        dotViews.forEachIndexed { i, dot ->
            val isActive = i == active
            // The active dot is 22dp wide and the others 8dp. Each animation starts from the dot's
            // current width, so a quick page change carries on from mid-animation. The colour
            // changes at once.
            val widthPx = ((if (isActive) 22 else 8) * dp).toInt()
            val color = ContextCompat.getColor(this, if (isActive) R.color.sky else R.color.border)
            val lp = dot.layoutParams
            if (reducedMotion) { lp.width = widthPx; dot.layoutParams = lp }
            else ValueAnimator.ofInt(lp.width, widthPx).apply {
                duration = 200; interpolator = PathInterpolator(0f, 0f, 0.2f, 1f)
                addUpdateListener { lp.width = it.animatedValue as Int; dot.layoutParams = lp }
                start()
            }
            dot.backgroundTintList = ColorStateList.valueOf(color)
        }
    }

    /**
     * Clamped, so calling it on the last page leaves the pager where it is.
     */
    fun goNext() { haptics.tick(); b.pager.currentItem =
        (b.pager.currentItem + 1).coerceAtMost(PAGE_COUNT - 1) }

    /** Jump straight to [page], clamped to the valid range. */
    fun goTo(page: Int) { b.pager.currentItem = page.coerceIn(0, PAGE_COUNT - 1) }

    fun finishOnboarding() {
        // A replay just closes; onboarding state stays untouched.
        if (replay) { finish(); return }
        // Completion is only recorded when this is not a replay. Clearing the task means Back from
        // MainActivity does not return here.
        Analytics.track("onboarding_done", mapOf(
            "ready" to Setup.ready(this), "signed_in" to Setup.signedIn()))
        Prefs.onboardingCompleted = true
        startActivity(Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    private class OnboardingPagerAdapter(activity: FragmentActivity) :
        FragmentStateAdapter(activity) {
        override fun getItemCount() = PAGE_COUNT
        /**
         * Any position not matched above, including PAGE_READY, gets ReadyFragment. getItemCount
         * limits positions to 0 through 3.
         */
        override fun createFragment(position: Int): Fragment = when (position) {
            PAGE_WELCOME -> WelcomeFragment()
            PAGE_SIGNIN -> SignInFragment()
            PAGE_PERMISSIONS -> PermissionsFragment()
            else -> ReadyFragment()
        }
    }

    companion object {
        /**
         * These indices must match the adapter's order. PAGE_COUNT also sets the number of dots,
         * the goNext and goTo clamps, and the valid range for EXTRA_GO_TO_PAGE.
         */
        const val PAGE_WELCOME = 0
        const val PAGE_SIGNIN = 1
        const val PAGE_PERMISSIONS = 2
        const val PAGE_READY = 3
        const val PAGE_COUNT = 4
        /** Launch with this to start on a specific page. */
        const val EXTRA_GO_TO_PAGE = "go_to_page"
        /** Replays the tour; finishing just closes without marking onboarding complete. */
        const val EXTRA_REPLAY = "replay"
        /**
         * The bundle key under which signupMode is saved and restored.
         */
        private const val STATE_SIGNUP = "signup_mode"
    }
}
