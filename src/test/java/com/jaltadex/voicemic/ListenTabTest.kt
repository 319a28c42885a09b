/*
 * Robolectric tests for the Listen tab, which turns typed, pasted or shared text into speech
 * through the API, then plays and shares the resulting WAV. Helpers register the output file with
 * the MediaPlayer shadow and pick list items from picker dialogs. The listen helper taps Listen,
 * waits for the progress indicator to go away, then returns the message and its action label. The
 * tests cover choosing speed, voice and language, and the credit charge. They also check the
 * message and way out for blank text, signed-out use, a V3 voice on the free plan, no credits, an
 * unsupported language, a network failure and an ended session.
 */
package com.jaltadex.voicemic

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.net.ServerSocket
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ListenTabTest {
    @Before fun fresh() = TestBackend.freshInstall()

    /** The file the tab writes the stand-in's WAV to, known to the MediaPlayer shadow as 2 s long. */
    private fun audioFile() = File(Tabs.app.cacheDir, "listen.wav").also {
        // Registers a 2,000 ms duration for that path, so the seek bar's maximum can be checked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), ShadowMediaPlayer.MediaInfo(2000, 0))
    }

    private fun pick(label: String) {
        // The picker dialog may appear only after its items load, so the test waits for it.
        TestBackend.waitFor("the $label list") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val list = Tabs.dialog().listView
        // Picks the item whose label matches exactly; first() throws if no item matches.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }, 0)
    }

    /** Taps Listen and waits for the answer; the message and its action ("" when none). */
    private fun listen(a: MainActivity): Pair<String, String> {
        a.findViewById<View>(R.id.btnListen).performClick()
        // The progress indicator going away means the answer has arrived.
        TestBackend.waitFor("the answer") { !a.findViewById<View>(R.id.generating).isShown }
        val action = a.findViewById<View>(R.id.messageAction)
        assertTrue(a.findViewById<View>(R.id.messageBox).isShown)
        // The action label is "" when the action view is hidden.
        return Tabs.text(a, R.id.messageText) to if (action.isShown) Tabs.text(a, R.id.messageAction) else ""
    }

    @Test fun textIsReadAloudWithTheChosenVoiceThenPlayedAndShared() {
        Tabs.signIn()
        val audio = audioFile()
        val a = Tabs.main(R.id.tab_listen)
        val input = a.findViewById<EditText>(R.id.textInput)
        Tabs.app.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("t", "Hello from the listen tab"))
        a.findViewById<View>(R.id.btnPaste).performClick()
        assertEquals("Hello from the listen tab", input.text.toString())
        // 25 characters out of the 5,000 allowed.
        assertEquals("25 / 5,000", Tabs.text(a, R.id.counter))
        assertEquals("≈ 38 credits", Tabs.text(a, R.id.costLine))
        a.findViewById<View>(R.id.btnClear).performClick()
        assertEquals("0 / 5,000", Tabs.text(a, R.id.counter))
        input.setText("Hello from the listen tab")

        // The speed buttons write Prefs directly.
        a.findViewById<View>(R.id.speed125).performClick()
        assertEquals(1.25f, Prefs.ttsSpeed)
        a.findViewById<View>(R.id.voicePicker).performClick()
        pick("Female 1 — Studio · 31 languages")
        assertEquals("F1", Prefs.ttsVoice)
        assertEquals("Female 1", Tabs.text(a, R.id.voiceName))
        a.findViewById<View>(R.id.langPicker).performClick()
        pick("German")
        assertEquals("de", Prefs.ttsLang)

        a.findViewById<View>(R.id.btnListen).performClick()
        assertTrue(a.findViewById<View>(R.id.generating).isShown)
        TestBackend.waitFor("the player") { a.findViewById<View>(R.id.playerCard).isShown }
        assertTrue(Prefs.listenedOnce)
        // The saved file starts with the RIFF tag of a WAV header.
        assertEquals("RIFF", String(audio.readBytes(), 0, 4))
        // The charge equals the estimate shown before listening.
        assertEquals(6000L - 38, JaltadexApi.usage()!!.available)
        assertEquals(2000, a.findViewById<SeekBar>(R.id.seek).max)
        val playPause = a.findViewById<ImageView>(R.id.btnPlayPause)
        // Playback starts on its own, so the button shows pause; tapping it pauses and switches to
        // play.
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.drawable).createdFromResId)
        playPause.performClick()
        assertEquals(R.drawable.ic_play, shadowOf(playPause.drawable).createdFromResId)

        a.findViewById<View>(R.id.btnShareAudio).performClick()
        val send = Tabs.nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The audio is shared as a content URI under the app's file-provider authority.
        assertEquals("audio/wav", send.type)
        assertEquals(Uri.parse("content://com.jaltadex.voicemic.files/audio/listen.wav"),
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test fun sharedTextArrivesAndEmptyOrSignedOutAskFirst() {
        Prefs.init(Tabs.app)
        Prefs.onboardingCompleted = true
        // Launches with the extra as though text had been shared in from another app.
        val a = Robolectric.buildActivity(MainActivity::class.java,
            Intent().putExtra(MainActivity.EXTRA_LISTEN_TEXT, "Shared words")).setup().visible().get()
        ShadowLooper.idleMainLooper()
        val input = a.findViewById<EditText>(R.id.textInput)
        assertEquals("Shared words", input.text.toString())
        input.setText("  ")
        // Blank text is rejected before the sign-in check, and no action is offered.
        assertEquals("Type or paste some text to hear it." to "", listen(a))
        input.setText("Hi")
        assertEquals("Sign in first to hear your text read aloud." to "Sign in", listen(a))
        a.findViewById<View>(R.id.messageAction).performClick()
        // The neutral button leads to the login page without the sign-up parameter.
        Tabs.press(AlertDialog.BUTTON_NEUTRAL)
        assertFalse(Tabs.nextStarted()!!.dataString!!.contains("intent=signup"))
    }

    @Test fun eachFailureShowsItsWayOut() {
        val email = Tabs.signIn()
        audioFile()
        val a = Tabs.main(R.id.tab_listen)
        a.findViewById<EditText>(R.id.textInput).setText("Hello")
        val action = a.findViewById<View>(R.id.messageAction)

        // A V3 voice on the free plan is refused, with a link to plans.
        Prefs.ttsVoice = "v3-aria"
        assertEquals("V3 voices need a paid plan." to "See plans", listen(a))
        action.performClick()
        assertEquals("${JaltadexApi.BASE}/pricing?utm_source=android-app", Tabs.nextStarted()!!.dataString)

        // An empty voice falls back to the default.
        Prefs.ttsVoice = ""
        TestBackend.server.setCredits(email, 0)
        assertEquals("You're out of credits for this month." to "See plans", listen(a))
        TestBackend.server.setCredits(email, 6000)

        Prefs.ttsVoice = "F1"
        Prefs.ttsLang = "xx"
        // The server's error code is shown as it stands, with no action.
        assertEquals("unsupported_language" to "", listen(a))
        Prefs.ttsLang = "en"

        // A network failure offers Retry, which works once the network is back.
        val props = listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts")
        // Pooled connections are evicted so the next request opens a new one through the proxy.
        JaltadexApi.httpClient.connectionPool.evictAll()
        // Port 0 gets a free port that is closed right away, so connecting to the proxy fails. The
        // empty non-proxy list sends even local hosts through the proxy.
        props.zip(listOf("127.0.0.1", "${ServerSocket(0).use { it.localPort }}", "")).forEach { System.setProperty(it.first, it.second) }
        // The proxy properties are cleared in finally, so the network comes back even if the
        // assertion fails.
        try {
            assertEquals("Network hiccup — try again." to "Retry", listen(a))
        } finally { props.forEach { System.clearProperty(it) } }
        // Retry, tapped after the properties are cleared, plays the audio.
        action.performClick()
        TestBackend.waitFor("the player") { a.findViewById<View>(R.id.playerCard).isShown }

        TestBackend.server.endSessions()
        // With the session ended and no password stored, the app cannot log in silently.
        Prefs.password = null
        assertEquals("Your session ended. Sign in again to listen." to "Sign in", listen(a))
        action.performClick()
        assertTrue(Tabs.nextStarted()!!.dataString!!.startsWith("${JaltadexApi.BASE}/app-login"))
    }
}
