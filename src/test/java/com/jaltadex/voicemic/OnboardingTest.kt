/*
 * Drives onboarding, its Permissions and Ready pages, haptic feedback and the status screen under
 * Robolectric, checking what each click changes in Prefs, in the views and in the intents the
 * screens start. The top-level helpers reset state with fresh(), fake system answers by granting
 * permissions, enabling the accessibility service or exempting the app from battery optimisation,
 * and call settle() after every click so posted work and pager scrolls finish before any
 * assertion. Each test builds its screen through onboarding() or from MainActivity's You tab,
 * clicks, then reads the pager position, the dot tint, the progress text or the next started
 * intent. System state changed behind a screen's back only shows once its controller is paused and
 * resumed, so tests change state first and then cycle the controller.
 */
package com.jaltadex.voicemic

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.PowerManager
import android.os.Vibrator
import android.os.vibrator.StepSegment
import android.provider.Settings
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVibrator
import java.lang.reflect.Modifier
import java.time.Duration

/**
 * A getter, so each use returns the application of the current Robolectric environment instead of
 * one captured once for the whole file.
 */
private val app get() = RuntimeEnvironment.getApplication()

/** Lets posted work, pager scrolls and dialog clicks run. */
private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

/** Answers the permission dialog [a] started, after checking it asks for [perm], with a grant. */
private fun grantRequested(a: Activity, perm: String) {
    // The started request is consumed here, so each call must follow exactly one permission
    // request. The assertion fails if the screen asked for a different permission or for more than
    // one.
    val req = shadowOf(a).nextStartedActivityForResult
    assertArrayEquals(arrayOf(perm), req.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
    // The permission is granted before the result is dispatched, so a re-check made inside the
    // activity's callback already sees it as held.
    shadowOf(app).grantPermissions(perm)
    // Feeds the answer back through the platform's own permission path. The
    // "@android:requestPermissions:" tag routes it to the permission callback rather than
    // onActivityResult, and 0 in the results array is PackageManager.PERMISSION_GRANTED.
    shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", req.requestCode, Activity.RESULT_OK,
        Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(perm))
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(0)))
    settle()
}

/** A fresh install whose accessibility service is not connected (another test may have left one). */
private fun fresh() {
    TestBackend.freshInstall()
    // Uses reflection to null every static field typed as JaltadexAccessibilityService. This keeps
    // an instance left by an earlier test in the same JVM from making the service look connected.
    // Passing null as the receiver is how a static field is set.
    JaltadexAccessibilityService::class.java.declaredFields
        .filter { Modifier.isStatic(it.modifiers) && it.type == JaltadexAccessibilityService::class.java }
        .forEach { it.isAccessible = true; it.set(null, null) }
}

/**
 * Writes the service's package/class component name into the secure setting of enabled
 * accessibility services. The screens below then treat the accessibility step as done once they
 * resume.
 */
private fun accessibilityOn() = Settings.Secure.putString(app.contentResolver,
    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
    "com.jaltadex.voicemic/com.jaltadex.voicemic.JaltadexAccessibilityService")

/**
 * Makes PowerManager report this package as ignoring battery optimisations, which the screens
 * count as the battery step being done.
 */
private fun batteryExempt() =
    shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)

/**
 * Registers an account with a fixed password on the test backend, then signs in through the real
 * JaltadexApi.login call, so the screens see a signed-in user.
 */
private fun signIn(email: String) {
    Prefs.init(app)
    TestBackend.server.addAccount(email, "pw-12345")
    JaltadexApi.login(email, "pw-12345")
}

/**
 * Looks the view up under [root], which defaults to the whole window. Tests pass a pager page when
 * an id such as title or btnContinue could exist on more than one page.
 */
private fun Activity.click(id: Int, root: View = window.decorView) { root.findViewById<View>(id).performClick(); settle() }

/**
 * Throws ClassCastException if the latest dialog is not an AlertDialog, so it also checks the
 * dialog's type.
 */
private fun acceptDialog() { (ShadowDialog.getLatestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick(); settle() }

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @Before fun setUp() = fresh()

    /**
     * Passing -1 as go_to_page opens on the Welcome page. A caller-supplied [intent], such as one
     * MainActivity started, replaces the built one. setup() runs create, start and resume, and
     * visible() attaches the window so clicks and isShown behave.
     */
    private fun onboarding(page: Int = -1, intent: Intent? = null): ActivityController<OnboardingActivity> =
        Robolectric.buildActivity(OnboardingActivity::class.java,
            intent ?: Intent(app, OnboardingActivity::class.java).putExtra("go_to_page", page))
            .setup().visible().also { settle() }

    /** The view of pager page [n] (FragmentStateAdapter tags its fragments "f" + position). */
    private fun OnboardingActivity.page(n: Int) = supportFragmentManager.findFragmentByTag("f$n")!!.requireView()
    private fun OnboardingActivity.current() = findViewById<ViewPager2>(R.id.pager).currentItem
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * single() fails when no dot or more than one dot has the sky tint, so it also proves exactly
     * one dot is active.
     */
    private fun OnboardingActivity.activeDot(): Int {
        val dots = findViewById<LinearLayout>(R.id.dots)
        return (0 until dots.childCount).single { dots.getChildAt(it).backgroundTintList!!.defaultColor == getColor(R.color.sky) }
    }

    /**
     * Both "Get started" and the sign-in link lead to page 1, but each sets that page's title:
     * sign-up wording for the first, "Welcome back" for the second. Back is invisible on page 0
     * and visible on every later page.
     */
    @Test fun welcomeOpensTheAccountPageInItsModeAndBackAndDotsFollow() {
        val a = onboarding().get()
        val back = a.findViewById<View>(R.id.btnBack)
        assertEquals(View.INVISIBLE, back.visibility)
        a.click(R.id.btnGetStarted, a.page(0))
        assertEquals(1, a.current()); assertEquals(1, a.activeDot()); assertEquals(View.VISIBLE, back.visibility)
        assertEquals("Create your free account", a.page(1).text(R.id.title))
        a.click(R.id.btnBack)
        assertEquals(0, a.current()); assertEquals(0, a.activeDot()); assertEquals(View.INVISIBLE, back.visibility)
        a.click(R.id.linkSignIn, a.page(0))
        assertEquals(1, a.current()); assertEquals("Welcome back", a.page(1).text(R.id.title))
    }

    @Test fun goToPageOpensOnceAndFinishingMarksDoneAndOpensMain() {
        val a = onboarding(OnboardingActivity.PAGE_READY).get()
        // The go_to_page extra must have been removed from the intent after the jump to page 3.
        assertEquals(3, a.current()); assertFalse(a.intent.hasExtra("go_to_page"))
        // On a first run, Done records onboarding as completed, finishes the activity and starts
        // MainActivity.
        a.click(R.id.btnDone, a.page(3))
        assertTrue(Prefs.onboardingCompleted); assertTrue(a.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    /**
     * A replay starts from MainActivity with onboarding already completed. Every forward step
     * keeps the activity open, and Done finishes it without starting MainActivity.
     */
    @Test fun replayFromTheYouTabClosesOnlyAtTheEnd() {
        Prefs.init(app); Prefs.onboardingCompleted = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.click(R.id.tab_you); main.click(R.id.rowReplayTour)
        val a = onboarding(intent = shadowOf(main).nextStartedActivity).get()
        // The list index is the page number: Get started on page 0 leads to 1, Skip on page 1
        // leads to 2, and Continue on page 2 leads to 3.
        listOf(R.id.btnGetStarted, R.id.linkSkip, R.id.btnContinue).forEachIndexed { page, id ->
            a.click(id, a.page(page)); assertEquals(page + 1, a.current()); assertFalse(a.isFinishing)
        }
        a.click(R.id.btnDone, a.page(3))
        assertTrue(a.isFinishing); assertNull(shadowOf(a).nextStartedActivity)
    }

    /**
     * Four steps count towards progress: mic, notifications, battery and accessibility. The
     * overlay row is not among them, since mic, notifications and battery alone already read "3 of
     * 4".
     */
    @Test fun permissionRowsAskMarkDoneAndCountAndOverlayToggles() {
        val c = onboarding(OnboardingActivity.PAGE_PERMISSIONS); val a = c.get(); val v = a.page(2)
        assertEquals("0 of 4 done", v.text(R.id.progressText))
        a.click(R.id.micBtn, v); grantRequested(a, RECORD_AUDIO)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.micCheck).visibility)
        assertFalse(v.findViewById<View>(R.id.micBtn).isEnabled)
        // Clicking the whole notifications row, not only its button, starts the permission
        // request.
        a.click(R.id.rowNotif, v); grantRequested(a, POST_NOTIFICATIONS)
        assertEquals("2 of 4 done", v.text(R.id.progressText))
        // The battery button only opens the system screen with a package: URI. The count and the
        // "Done" label change only after the exemption is set and the controller is paused and
        // resumed.
        a.click(R.id.battBtn, v)
        val batt = shadowOf(a).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, batt.action)
        assertEquals("package:${a.packageName}", batt.dataString)
        batteryExempt(); c.pause().resume(); settle()
        assertEquals("3 of 4 done", v.text(R.id.progressText)); assertEquals("Done", v.text(R.id.battBtn))
        val overlay = v.findViewById<View>(R.id.overlayContent)
        // The overlay header toggles its content between VISIBLE and GONE, and the content's
        // button opens the overlay-permission settings.
        a.click(R.id.rowOverlayHeader, v); assertEquals(View.VISIBLE, overlay.visibility)
        a.click(R.id.overlayBtn, v)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).nextStartedActivity.action)
        a.click(R.id.rowOverlayHeader, v); assertEquals(View.GONE, overlay.visibility)
    }

    /**
     * The first click only shows a disclosure dialog, and nothing starts until it is accepted.
     * Returning with the service still off shows a help dialog whose button opens the app-details
     * settings. Once consent is given, later clicks skip the disclosure.
     */
    @Test fun accessibilityOpensOnlyAfterDisclosureAndHelpsWhenStillOff() {
        val c = onboarding(OnboardingActivity.PAGE_PERMISSIONS); val a = c.get(); val v = a.page(2)
        a.click(R.id.accBtn, v)
        assertNull(shadowOf(a).nextStartedActivity)
        acceptDialog()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).nextStartedActivity.action)
        c.pause().resume(); settle()   // back with the service still off
        val help = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(TestBackend.texts(help.window!!.decorView).contains("One more Android step"))
        acceptDialog()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).nextStartedActivity.action)
        a.click(R.id.rowAccessibility, v)   // consent is kept: straight to Settings
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).nextStartedActivity.action)
        accessibilityOn(); c.pause().resume(); settle()
        // assertSame proves this resume, with the service now on, created no new dialog.
        assertSame(help, ShadowDialog.getLatestDialog())
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.accCheck).visibility)
        assertEquals("1 of 4 done", v.text(R.id.progressText))
    }

    @Test fun readyArmsTheMicOnceWhenEveryStepIsDone() {
        // Battery is left unexempted, yet the Ready page counts every step as done; the next test
        // shows battery is not listed among missing steps.
        signIn("c4-ready@example.com"); shadowOf(app).grantPermissions(RECORD_AUDIO, POST_NOTIFICATIONS); accessibilityOn()
        val c = onboarding(OnboardingActivity.PAGE_READY); val a = c.get(); val v = a.page(3)
        val sw = v.findViewById<CompoundButton>(R.id.switchEnable)
        assertEquals("You're set", v.text(R.id.title))
        // The Ready page switches the mic on by itself when it opens with nothing missing.
        assertTrue(sw.isChecked); assertTrue(Prefs.enabled)
        a.click(R.id.switchEnable, v)
        assertFalse(Prefs.enabled)
        // After the user has switched the mic off, a resume must not switch it back on.
        c.pause().resume(); settle()
        assertFalse(sw.isChecked); assertFalse(Prefs.enabled)
    }

    /**
     * With both permissions granted, only sign-in and accessibility are listed as missing, each
     * line prefixed with "•  " and joined by newlines. The switch refuses, its toast names the
     * first missing step, and linkBack jumps to that step's page: 1 for sign-in, 2 for
     * accessibility.
     */
    @Test fun readyListsMissingStepsRefusesWithTheFirstAndGoesBack() {
        shadowOf(app).grantPermissions(RECORD_AUDIO, POST_NOTIFICATIONS)
        var a = onboarding(OnboardingActivity.PAGE_READY).get()
        assertEquals("•  Sign in to your Jaltadex account\n•  Turn on the Jaltadex accessibility service",
            a.page(3).text(R.id.missingList))
        a.click(R.id.switchEnable, a.page(3))
        assertFalse(a.page(3).findViewById<CompoundButton>(R.id.switchEnable).isChecked); assertFalse(Prefs.enabled)
        assertEquals("Sign in to your Jaltadex account first", ShadowToast.getTextOfLatestToast())
        a.click(R.id.linkBack, a.page(3)); assertEquals(1, a.current())

        // Signing in leaves accessibility as the only missing step, so a new Ready page names it
        // in the toast and goes back to page 2.
        signIn("c4-refused@example.com")
        a = onboarding(OnboardingActivity.PAGE_READY).get()
        a.click(R.id.switchEnable, a.page(3))
        assertEquals("Turn on the Jaltadex accessibility service first", ShadowToast.getTextOfLatestToast())
        a.click(R.id.linkBack, a.page(3)); assertEquals(2, a.current())
    }

    @Test fun hapticsFollowTheSwitchAndStrength() {
        Prefs.init(app)
        // ShadowVibrator keeps the played segments in a private static field, read here by
        // reflection. single() asserts the effect holds exactly one step segment.
        val amplitude = { (ShadowVibrator::class.java.getDeclaredField("vibrationEffectSegments")
            .apply { isAccessible = true }.get(null) as List<*>).filterIsInstance<StepSegment>().single().amplitude }
        val vib = shadowOf(app.getSystemService(Vibrator::class.java))
        Prefs.hapticStrength = "heavy"; Haptics(app).recordingStop()
        // Heavy strength, traced through recordingStop: 45 ms at full amplitude 1f.
        assertEquals(45, vib.milliseconds); assertEquals(1f, amplitude())
        Prefs.hapticStrength = "light"; Haptics(app).tick()
        // Light strength, traced through tick: 12 ms at 70/255 ≈ 0.275, that is 70 on the
        // platform's 1–255 amplitude scale, checked within 0.01.
        assertEquals(12, vib.milliseconds); assertEquals(70 / 255f, amplitude(), 0.01f)
        // The vibrator shadow is reset so the zero checks below can only come from this call. With
        // haptics switched off, recordingStart must not vibrate at all.
        ShadowVibrator.reset(); Prefs.hapticsEnabled = false; Haptics(app).recordingStart()
        assertFalse(vib.isVibrating); assertEquals(0, vib.milliseconds)
    }
}

/**
 * Opens the status screen from the You tab's Status row and checks that its rows ask for the same
 * things the Permissions page does. It also checks that the rows refresh after a pause and resume.
 */
@RunWith(RobolectricTestRunner::class)
class StatusTest {
    @Before fun setUp() = fresh()

    @Test fun statusRowsActLikeThePermissionsPageAndRefreshOnResume() {
        Prefs.init(app); Prefs.onboardingCompleted = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.click(R.id.tab_you); main.click(R.id.rowStatus)
        val c = Robolectric.buildActivity(StatusActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible()
        val a = c.get()
        val text = { id: Int -> a.findViewById<TextView>(id).text.toString() }
        // On a fresh install five items are open: sign-in, mic, notifications, accessibility and
        // battery.
        assertEquals("5 things need your attention.", text(R.id.summaryText))
        assertTrue(a.findViewById<View>(R.id.signinWhy).isShown)
        a.click(R.id.signinBtn)
        val tab = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        // Signing in from here opens the app-login URL in the browser, in sign-up mode, marked by
        // the trailing intent=signup.
        assertTrue(tab.dataString!!.startsWith(JaltadexApi.BASE + "/app-login?") && tab.dataString!!.endsWith("&intent=signup"))
        a.click(R.id.micBtn); grantRequested(a, RECORD_AUDIO)
        assertEquals("DONE", text(R.id.micChip)); assertFalse(a.findViewById<View>(R.id.micBtn).isShown)
        a.click(R.id.notifBtn); grantRequested(a, POST_NOTIFICATIONS)
        // Granting mic and notifications takes the count from 5 to 3.
        assertEquals("3 things need your attention.", text(R.id.summaryText))
        // The accessibility row also shows the disclosure first, so it has to be accepted before
        // Settings opens.
        a.click(R.id.accBtn); acceptDialog()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(a).nextStartedActivity.action)
        a.click(R.id.battBtn)
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(a).nextStartedActivity.action)

        // These changes happen outside the screen, and the pause/resume lets it read them again.
        signIn("c4-status@example.com"); accessibilityOn(); batteryExempt()
        c.pause().resume()
        assertEquals("All set. Voice typing has everything it needs.", text(R.id.summaryText))
        assertEquals("Signed in as c4-status@example.com", text(R.id.signinReason))
        assertFalse(a.findViewById<View>(R.id.signinWhy).isShown)

        // An expired session asks to sign in again, in sign-in mode.
        Prefs.sessionExpired = true; c.pause().resume()
        // Only the sign-in item is open again, because an expired session counts as not signed in.
        assertEquals("1 thing needs your attention.", text(R.id.summaryText))
        a.click(R.id.signinBtn)
        assertFalse(shadowOf(a).nextStartedActivity.dataString!!.contains("intent=signup"))
        a.click(R.id.btnBack); assertTrue(a.isFinishing)
    }
}
