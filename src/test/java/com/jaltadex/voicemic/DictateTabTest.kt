package com.jaltadex.voicemic

import android.Manifest
import android.accessibilityservice.AccessibilityService
import android.app.Application
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** What this tab tests share: a started MainActivity, waiting, accounts and dictations. */
object Tabs {
    val app: Application get() = org.robolectric.RuntimeEnvironment.getApplication()

    /** MainActivity after onboarding, optionally switched to [tab] by tapping its bottom-nav item. */
    fun main(tab: Int? = null): MainActivity {
        Prefs.init(app)
        Prefs.onboardingCompleted = true
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        if (tab != null) a.findViewById<View>(tab).performClick()
        ShadowLooper.idleMainLooper()
        return a
    }

    /** A new account, signed in through the app's own login. */
    fun signIn(): String {
        val email = "u${System.nanoTime()}@example.com"
        TestBackend.server.addAccount(email, "pw")
        Prefs.init(app)
        assertTrue(JaltadexApi.login(email, "pw").user != null)
        return email
    }

    /** Puts a dictation into the account's history: speech from the stand-in, transcribed by it. */
    fun dictate(text: String) {
        val speech = JaltadexApi.synthesize(text, null, "en", 1f) as JaltadexApi.Speech.Ok
        assertTrue(JaltadexApi.transcribe(speech.audio) is JaltadexApi.Transcription.Ok)
    }

    fun text(a: MainActivity, id: Int): String = a.findViewById<TextView>(id).text.toString()

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps a button of the latest dialog; its handler runs through the main looper. */
    fun press(which: Int) {
        dialog().getButton(which).performClick()
        ShadowLooper.idleMainLooper()
    }
}

@RunWith(RobolectricTestRunner::class)
class DictateTabTest {
    @Before fun fresh() = TestBackend.freshInstall()

    @Test fun freshInstallListsSetupAndEachStepActs() {
        val a = Tabs.main()
        assertEquals("SETUP NEEDED", Tabs.text(a, R.id.statusChip))
        assertTrue(a.findViewById<View>(R.id.setupCard).isShown)
        assertEquals("0 of 4 done", Tabs.text(a, R.id.setupProgress))
        val rows = a.findViewById<android.view.ViewGroup>(R.id.setupRows)
        assertEquals(4, rows.childCount)
        assertFalse(a.findViewById<View>(R.id.recentHeader).isShown)

        // The account step: first-time users are asked to create an account in the browser.
        rows.getChildAt(0).findViewById<View>(R.id.stepAction).performClick()
        Tabs.press(AlertDialog.BUTTON_POSITIVE)
        val signIn = Tabs.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, signIn.action)
        assertTrue(signIn.dataString, signIn.dataString!!.startsWith("${JaltadexApi.BASE}/app-login") &&
            signIn.dataString!!.contains("intent=signup"))
        // Mic: the system permission request.
        rows.getChildAt(1).findViewById<View>(R.id.stepAction).performClick()
        assertEquals(Manifest.permission.RECORD_AUDIO,
            shadowOf(a).lastRequestedPermission.requestedPermissions.single())
        // Accessibility: the disclosure first, then the system screen.
        rows.getChildAt(2).findViewById<View>(R.id.stepAction).performClick()
        Tabs.press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, Tabs.nextStarted()!!.action)
    }

    @Test fun switchSpringsBackNamingTheFirstMissingStep() {
        val a = Tabs.main()
        val sw = a.findViewById<SwitchCompat>(R.id.switchEnable)
        sw.performClick()
        assertFalse(sw.isChecked)
        assertFalse(Prefs.enabled)
        assertEquals("Sign in to your Jaltadex account first", ShadowToast.getTextOfLatestToast())

        // Armed while a step is missing (an expired session): the switch shows it, and turns it off.
        Prefs.enabled = true
        a.findViewById<View>(R.id.tab_you).performClick()
        a.findViewById<View>(R.id.tab_dictate).performClick()
        assertTrue(sw.isChecked)
        sw.performClick()
        assertFalse(sw.isChecked || Prefs.enabled)
    }

    @Test fun readyUserArmsTheMicSeesStatsRecentAndHistory() {
        Tabs.signIn()
        Tabs.dictate("hello world")
        val said = JaltadexApi.history(3)!!.single().text
        Tabs.app.let { shadowOf(it).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS) }
        Settings.Secure.putString(Tabs.app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "com.jaltadex.voicemic/.JaltadexAccessibilityService")
        Prefs.init(Tabs.app)
        Prefs.recordDictation(5000)

        val a = Tabs.main()
        assertEquals("MIC OFF", Tabs.text(a, R.id.statusChip))
        assertFalse(a.findViewById<View>(R.id.setupCard).isShown)
        assertEquals("1,000 words", Tabs.text(a, R.id.statWords))
        assertEquals("21 min saved", Tabs.text(a, R.id.statTime))
        val recent = a.findViewById<android.view.ViewGroup>(R.id.recentList)
        TestBackend.waitFor("recent dictations") { recent.childCount == 1 }
        assertEquals(said, recent.getChildAt(0).findViewById<TextView>(R.id.itemText).text.toString())
        assertFalse(a.findViewById<View>(R.id.recentEmpty).isShown)

        a.findViewById<SwitchCompat>(R.id.switchEnable).performClick()
        assertTrue(Prefs.enabled)
        // Once the system has the accessibility service connected, the mic is on and running.
        val svc = Robolectric.setupService(JaltadexAccessibilityService::class.java)
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(svc)
        try {
            a.findViewById<View>(R.id.tab_you).performClick()
            a.findViewById<View>(R.id.tab_dictate).performClick()
            assertEquals("MIC ON", Tabs.text(a, R.id.statusChip))
            assertEquals("Voice typing is on", Tabs.text(a, R.id.bigStatus))
        } finally { svc.onUnbind(Intent()) }

        a.findViewById<View>(R.id.tryInput).requestFocus()
        assertTrue(Prefs.triedInApp)
        a.findViewById<View>(R.id.seeAllBtn).performClick()
        assertEquals(R.id.tab_history, a.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNav).selectedItemId)
        val rows = a.findViewById<android.view.ViewGroup>(R.id.recycler)
        TestBackend.waitFor("history rows") { rows.childCount == 1 }
        assertEquals(said, rows.getChildAt(0).findViewById<TextView>(R.id.itemText).text.toString())
    }
}
