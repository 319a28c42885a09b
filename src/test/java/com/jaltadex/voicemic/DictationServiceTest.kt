/*
 * Robolectric tests for the accessibility service that shows a floating mic bubble over focused
 * text fields, records speech, sends it for transcription and types the result into the field.
 * Real speech is produced by external command-line tools and fed to the shadowed AudioRecord
 * through a source that hands out bytes as they are read. Field nodes answer text and selection
 * actions the way an app would, and the bubble is found among the views added to the shadow window
 * manager. A new service is connected in @Before and destroyed in @After, because its companion
 * state outlives each test.
 */
package com.jaltadex.voicemic

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.jaltadex.voicemic.MicOverlayView.State
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityNodeInfo
import org.robolectric.shadows.ShadowAccessibilityRecord
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class DictationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: JaltadexAccessibilityService

    @Before fun fresh() {
        TestBackend.freshInstall()
        Prefs.init(app)
        // Clears the hook so a callback set by one test cannot fire in the next.
        RecordingForegroundService.onForegroundStarted = null
        service = Robolectric.setupService(JaltadexAccessibilityService::class.java)
        // onServiceConnected is protected, so it is invoked reflectively to bring the service up
        // as connected.
        ReflectionHelpers.callInstanceMethod<Any>(service, "onServiceConnected")
        // Mic permission is granted up front; tests that need the bubble then only add a sign-in
        // and Prefs.enabled.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    /** The service's companion outlives the test: disconnect it so isRunning is false for the next. */
    @After fun disconnect() {
        service.onDestroy()
        // Drops the PCM source installed by feed, so a later test's recorder does not read
        // leftover audio.
        ShadowAudioRecord.clearSource()
    }

    private fun signIn(): String {
        val email = "mic${System.nanoTime()}@example.com"
        TestBackend.server.addAccount(email, "pw")
        assertNotNull(JaltadexApi.login(email, "pw").user)
        return email
    }

    /**
     * Makes the node the event's source and hands the event straight to the service, as the system
     * would.
     */
    private fun event(type: Int, node: AccessibilityNodeInfo) =
        service.onAccessibilityEvent(AccessibilityEvent.obtain(type).also {
            Shadow.extract<ShadowAccessibilityRecord>(it).setSourceNode(node)
        })

    /** A focused text field that takes SET_TEXT / SET_SELECTION and reports the new cursor, as an app does. */
    private fun field(text: String, cursor: Int = text.length, password: Boolean = false) =
        AccessibilityNodeInfo.obtain().apply {
            // Editable, focused and password are the three properties the bubble-visibility test
            // varies.
            isEditable = true; isFocused = true; isPassword = password
            // A collapsed selection at cursor, which defaults to the end of the text.
            setText(text); setTextSelection(cursor, cursor)
            shadowOf(this).setOnPerformActionListener(ShadowAccessibilityNodeInfo.OnPerformActionListener { action, args ->
                if (action == AccessibilityNodeInfo.ACTION_SET_TEXT)
                    setText(args.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE))
                if (action == AccessibilityNodeInfo.ACTION_SET_SELECTION) {
                    setTextSelection(args.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_START_INT),
                        args.getInt(AccessibilityNodeInfo.ACTION_ARGUMENT_SELECTION_END_INT))
                    // A selection-changed event is sent back so the service learns the new cursor,
                    // just as a real field reports it.
                    event(AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED, this)
                }
                // Reports every action as performed.
                true
            })
        }.also { event(AccessibilityEvent.TYPE_VIEW_FOCUSED, it) }

    /**
     * Returns null both when no bubble is attached and when more than one is.
     */
    private fun bubble(): MicOverlayView? =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE))
            .views.filterIsInstance<MicOverlayView>().singleOrNull()

    /** 16 kHz mono 16-bit PCM of [text] spoken by espeak-ng. */
    private fun speech(text: String): ByteArray {
        val said = File.createTempFile("said", ".wav")
        val wav = File.createTempFile("pcm", ".wav")
        // The first command speaks the text into a WAV file, and the second resamples it to 16 kHz
        // mono 16-bit. A nonzero exit code fails the test, so both tools must be installed.
        for (cmd in listOf(listOf("espeak-ng", "-w", said.path, text),
                listOf("sox", said.path, "-r", "16000", "-c", "1", "-b", "16", wav.path)))
            assertEquals(0, ProcessBuilder(cmd).inheritIO().start().waitFor())
        // Drops the 44-byte header of a canonical WAV file, leaving raw PCM. For example, a
        // 32,044-byte file yields 32,000 bytes, one second at 16,000 samples of 2 bytes.
        return wav.readBytes().copyOfRange(44, wav.length().toInt()).also { said.delete(); wav.delete() }
    }

    /** Lets the mic hear [pcm]; true once all of it was read. */
    private fun feed(pcm: ByteArray): () -> Boolean {
        // The read position is shared between the recorder's thread and the test's completion
        // check, hence an atomic.
        val at = AtomicInteger()
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(b: ByteArray, off: Int, len: Int, blocking: Boolean): Int {
                    // Copies what is left, capped at the requested length. With 3,000 bytes left
                    // and len 4,096, n is 3,000, and the next call gets 0.
                    val n = minOf(len, pcm.size - at.get())
                    // Once the audio runs out, a short sleep before returning 0 keeps the
                    // recorder's read loop from spinning.
                    if (n <= 0) Thread.sleep(5) else System.arraycopy(pcm, at.getAndAdd(n), b, off, n)
                    return maxOf(n, 0)
                }
            }
        }
        // True once the whole buffer has been handed out.
        return { at.get() >= pcm.size }
    }

    /** Tap; the foreground service comes up and the mic hears [pcm]. */
    private fun startTalking(b: MicOverlayView, pcm: ByteArray) {
        val heard = feed(pcm)
        b.performClick()
        // The first tap starts recording at once.
        assertEquals(State.RECORDING, b.state)
        // Robolectric only records the start request; the next line creates the service to play
        // the system's part.
        assertEquals(RecordingForegroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        Robolectric.buildService(RecordingForegroundService::class.java).create()
        // Waits up to 1,500 ms for all of the PCM to be read.
        TestBackend.waitFor("the words", 1500, heard)
    }

    /** Tap, speak, tap; waits until the take is transcribed. */
    private fun dictate(b: MicOverlayView, pcm: ByteArray) {
        startTalking(b, pcm)
        // The second tap ends the take, and the bubble stays WORKING until the transcript returns.
        b.performClick()
        TestBackend.waitFor("the transcript", 1500) { b.state != State.WORKING }
    }

    /**
     * History is newest first, so first() is the latest take.
     */
    private fun latestTranscript() = JaltadexApi.history()!!.first().text

    @Test fun tapSpeakTapTypesTheTranscriptAtTheCursorAndUndoRestores() {
        signIn()
        Prefs.enabled = true
        // Cursor 6 sits just after "Note: ", so the transcript goes in before the line break.
        val node = field("Note: \n-- sent", cursor = 6)
        val b = bubble()!!
        dictate(b, speech("please call me back tomorrow morning"))

        val heard = latestTranscript()
        assertTrue(heard.isNotBlank())
        // The transcript is inserted at the cursor exactly, with no added spaces.
        assertEquals("Note: $heard\n-- sent", node.text.toString())
        // The transcript is also put on the clipboard.
        assertEquals(heard, app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals(1, Prefs.totalDictations)
        assertTrue(Prefs.firstDictationCelebrated)
        // After an insert the bubble offers undo. Tapping it restores the earlier text and returns
        // to IDLE.
        assertEquals(State.UNDO, b.state)

        b.performClick()
        assertEquals("Note: \n-- sent", node.text.toString())
        assertEquals(State.IDLE, b.state)
    }

    @Test fun bubbleShowsOnlyWhenArmedSignedInAndAnEditableNonPasswordFieldHasFocus() {
        // Signed out and not armed: no bubble.
        field("hi")
        assertNull(bubble())
        signIn()
        field("hi")
        assertNull(bubble())
        Prefs.enabled = true
        // Changing Prefs alone does not reach the service; this call makes it show the bubble for
        // the field that already has focus.
        JaltadexAccessibilityService.notifyEnabledChanged()
        assertNotNull(bubble())

        field("hunter2", password = true)
        assertNull(bubble())
        field("back")
        assertNotNull(bubble())
        // Focus moving to a non-editable node hides the bubble.
        event(AccessibilityEvent.TYPE_VIEW_FOCUSED, AccessibilityNodeInfo.obtain())
        assertNull(bubble())
    }

    @Test fun settingsApplyLiveAndTheBubbleDragsAndHoldsToTalk() {
        signIn()
        Prefs.enabled = true
        field("")
        val b = bubble()!!
        val lp = { b.layoutParams as WindowManager.LayoutParams }
        val width = app.resources.displayMetrics.widthPixels
        // By default the bubble sits on the right half of the screen.
        assertTrue(lp().x > width / 2)
        Prefs.bubbleOpacity = 0.5f
        Prefs.bubbleSide = "left"
        // Pushes opacity and side to the bubble already showing, with no new focus event.
        JaltadexAccessibilityService.applyLiveSettings()
        assertEquals(0.5f, b.alpha)
        assertTrue(lp().x < width / 2)

        // Builds touch events at the given point; the drag below moves 200 px right and 100 px
        // down.
        fun touch(action: Int, x: Float, y: Float) =
            b.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
        val x0 = lp().x
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 210f, 110f)
        touch(MotionEvent.ACTION_UP, 210f, 110f)
        val orient = app.resources.configuration.orientation
        // A drag stores a calibrated x for the current orientation, here the start plus 200.
        assertEquals(x0 + 200f, Prefs.calibXFor(orient))
        Prefs.resetCalibration()
        // Once calibration is cleared, repositioning puts the bubble back where it started.
        JaltadexAccessibilityService.repositionToDefault()
        assertEquals(x0, lp().x)

        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        // Holding the touch down for a second on the main looper starts hold-to-talk recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(State.RECORDING, b.state)
        assertEquals(RecordingForegroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // Releasing ends the hold. A press without movement stores no calibration.
        touch(MotionEvent.ACTION_UP, 10f, 10f)
        assertEquals(State.IDLE, b.state)
        assertFalse(Prefs.isCalibrated(orient))
    }

    @Test fun streamingInsertsEachChunkWhileRecording() {
        signIn()
        Prefs.enabled = true
        Prefs.streamingEnabled = true
        // Two-second chunks, so the long sentence below yields several.
        Prefs.streamChunkSeconds = 2
        val node = field("")
        val b = bubble()!!
        startTalking(b, speech("the weather today is sunny and warm, so we will walk to the park and have lunch by the lake"))
        // Text appears in the field while the bubble is still recording.
        TestBackend.waitFor("the first chunk", 1500) { node.text.isNotEmpty() }
        assertEquals(State.RECORDING, b.state)
        b.performClick()
        TestBackend.waitFor("the transcript", 1500) { b.state != State.WORKING }

        // Each chunk is saved as its own history entry. Reversing the newest-first list puts them
        // in spoken order.
        val chunks = JaltadexApi.history()!!.map { it.text }.reversed()
        assertTrue(chunks.toString(), chunks.size >= 3)
        // Blank chunks are skipped, and the rest are joined with single spaces.
        assertEquals(chunks.filter { it.isNotBlank() }.joinToString(" "), node.text.toString())
    }

    @Test fun eachFailureShowsOnTheBubbleAndTellsTheUser() {
        val email = signIn()
        Prefs.enabled = true
        Prefs.undoEnabled = false
        val node = field("")
        val b = bubble()!!
        val pcm = speech("good morning")
        // Each failure must end the take in ERROR, show a toast containing the message and leave
        // the field untouched.
        fun fails(message: String) {
            val before = node.text.toString()
            dictate(b, pcm)
            assertEquals(State.ERROR, b.state)
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(message))
            assertEquals(before, node.text.toString())
        }
        // With no credits left, the transcription is refused.
        TestBackend.server.setCredits(email, 0)
        fails("out of dictation minutes")
        TestBackend.server.setCredits(email, 6000)
        // Credits are restored, but the email is now unverified.
        TestBackend.server.setVerified(email, false)
        fails("Verify your email")
        TestBackend.server.setVerified(email, true)

        // A network hiccup: the request fails on its way out; the next tap sends the kept audio again.
        val sp = Prefs::class.java.getDeclaredField("sp").apply { isAccessible = true }
        val real = sp.get(null) as SharedPreferences
        sp.set(null, Proxy.newProxyInstance(real.javaClass.classLoader, arrayOf(SharedPreferences::class.java)) { _, m, a ->
            if (m.name == "getStringSet" && Looper.myLooper() != Looper.getMainLooper()) throw IllegalStateException("offline")
            m.invoke(real, *(a ?: emptyArray()))
        })
        // Sends the same audio again; with the throwing preferences in place, this take fails and
        // shows the network message.
        fails("Network hiccup")
        sp.set(null, real)
        // With real preferences restored, this tap resends the kept audio. No new foreground
        // service starts, and the take goes straight to transcription.
        b.performClick()
        assertNull(shadowOf(app).nextStartedService)
        TestBackend.waitFor("the transcript", 1500) { b.state != State.WORKING }
        assertEquals(latestTranscript(), node.text.toString())

        // With the session ended and no stored password, a silent re-login cannot succeed.
        Prefs.password = null
        TestBackend.server.endSessions()
        fails("signed out")
        // After that failure the app counts the user as signed out.
        assertFalse(Setup.signedIn())
    }
}
