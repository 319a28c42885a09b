/*
 * Feeds ShareActivity the intents other apps send — shared or selected text and shared audio — and
 * checks where each ends up. Text is handed on to MainActivity's Listen tab: listenTextAfter
 * expects the share screen to finish, builds MainActivity from the intent it started, and reads
 * the tab's text field. Audio is transcribed in place, so those tests create a spoken WAV file
 * with the espeak-ng command, wait for a result card or an error, and check the follow-up buttons
 * for copy, sign-in and pricing.
 */
package com.jaltadex.voicemic

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.jaltadex.voicemic.TestBackend.waitFor
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Text, "select → Listen" and audio files shared into ShareActivity. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    @Before fun fresh() = TestBackend.freshInstall()

    private fun share(intent: Intent) = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()

    /** The text a shared intent puts in the Listen tab of MainActivity. */
    private fun listenTextAfter(intent: Intent): String {
        // For text, ShareActivity must finish itself after passing the text on.
        val s = share(intent)
        assertTrue(s.isFinishing)
        val next = shadowOf(s).nextStartedActivity
        // Onboarding is marked completed before MainActivity is built from the forwarded intent.
        // Idling the looper lets the tab's fragment commit before it is looked up by tag.
        Prefs.onboardingCompleted = true
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        ShadowLooper.idleMainLooper()
        val listen = main.supportFragmentManager.findFragmentByTag(MainActivity.TAB_LISTEN)!!
        assertTrue(listen.isVisible)
        return listen.requireView().findViewById<TextView>(R.id.textInput).text.toString()
    }

    private fun signIn(email: String) {
        TestBackend.server.addAccount(email, "pw12345")
        JaltadexApi.login(email, "pw12345")
    }

    private fun spokenWav(text: String): File = File.createTempFile("speech", ".wav").also {
        // Runs espeak-ng with -w to write the spoken text as WAV. A non-zero exit, or a missing
        // tool, fails here rather than inside the share flow. The file is deleted when the JVM
        // exits.
        assertEquals(0, ProcessBuilder("espeak-ng", "-w", it.path, text).start().waitFor())
        it.deleteOnExit()
    }

    private fun shareAudio(file: File) = share(Intent(Intent.ACTION_SEND).setType("audio/wav")
        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)))

    @Test fun sharedTextOpensListenWithTheText() {
        val text = listenTextAfter(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "  Read this aloud please. "))
        // Surrounding spaces are trimmed before the text reaches the Listen tab.
        assertEquals("Read this aloud please.", text)
    }

    @Test fun selectedTextOpensListenWithTheText() {
        val text = listenTextAfter(Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
            .putExtra(Intent.EXTRA_PROCESS_TEXT, "Selected words"))
        assertEquals("Selected words", text)
    }

    @Test fun whitespaceTextHasNothingToTranscribe() {
        // Text that is only whitespace counts as nothing shared, and the screen shows its error.
        val s = share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "   "))
        assertEquals("Nothing to transcribe — share an audio file or some text.",
            s.findViewById<TextView>(R.id.errorText).text.toString())
    }

    @Test fun sharedAudioFileIsTranscribedAndCopied() {
        signIn("share@example.test")
        val s = shareAudio(spokenWav("hello world this is a test"))
        waitFor("transcript", 1500) { s.findViewById<View>(R.id.resultCard).visibility == View.VISIBLE }
        val shown = s.findViewById<TextView>(R.id.resultText).text.toString()
        // The shown transcript must equal the newest entry in the account's history, so it came
        // from the backend's transcription.
        assertEquals(JaltadexApi.history()!!.first().text, shown)
        s.findViewById<View>(R.id.btnCopy).performClick()
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy places exactly the shown text as the clipboard's first item.
        assertEquals(shown, cm.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test fun signedOutAudioOffersSignIn() {
        // Without an account, the action button reads "Sign in" and opens the app-login page in
        // the browser.
        val s = shareAudio(spokenWav("hello"))
        val action = s.findViewById<TextView>(R.id.btnAction)
        assertEquals("Sign in", action.text.toString())
        action.performClick()
        assertTrue(shadowOf(s).nextStartedActivity.dataString!!.startsWith("${JaltadexApi.BASE}/app-login?"))
    }

    @Test fun outOfMinutesOffersPlans() {
        signIn("quota@example.test")
        // With zero credits left, the share shows the monthly-quota error, and its action opens
        // the pricing page with the android-app utm_source.
        TestBackend.server.setCredits("quota@example.test", 0)
        val s = shareAudio(spokenWav("hello world"))
        val error = s.findViewById<TextView>(R.id.errorText)
        waitFor("quota", 1500) { error.visibility == View.VISIBLE }
        assertEquals("You're out of dictation minutes for this month.", error.text.toString())
        s.findViewById<View>(R.id.btnAction).performClick()
        assertEquals("${JaltadexApi.BASE}/pricing?utm_source=android-app", shadowOf(s).nextStartedActivity.dataString)
    }
}
