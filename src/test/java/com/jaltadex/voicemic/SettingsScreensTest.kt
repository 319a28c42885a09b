/*
 * Exercises the screens reached from the You tab: Settings with its language picker, Formatting,
 * Vocabulary and Feedback. Each screen is checked to show its starting state from Prefs, to write
 * changes straight back, and to have other screens pick up those changes on resume. Every test
 * starts from a fresh install with Prefs initialised. Most open MainActivity on the You tab
 * through you(), then use open() to click a row and build the activity that row launched, so the
 * row's intent is checked along the way. Clicks take effect synchronously, except the account card
 * after sign-out, which is polled with TestBackend.waitFor.
 */
package com.jaltadex.voicemic

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Jobs 12, 13, 14 and 16: Settings, Vocabulary, Formatting and Feedback, opened from the You tab. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    @Before fun fresh() {
        // Prefs is initialised after every fresh install, so tests that build a screen directly,
        // without MainActivity, can still read and write Prefs.
        TestBackend.freshInstall()
        Prefs.init(RuntimeEnvironment.getApplication())
    }

    /**
     * The view type is inferred at the call site and not checked here; asking for the wrong type
     * throws ClassCastException where the view is used.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()

    /** MainActivity past onboarding, on the You tab. */
    private lateinit var mainScreen: ActivityController<MainActivity>

    /**
     * Marks onboarding as completed before building MainActivity, and keeps the controller in
     * mainScreen so a test can pause and resume it later. Setting selectedItemId switches tabs the
     * same way a tap on the bottom bar would.
     */
    private fun you(): MainActivity {
        Prefs.onboardingCompleted = true
        mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainScreen.get()
        main.v<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.tab_you
        return main
    }

    /** Clicks [row] in [from] and starts the activity it asks for. */
    private fun <T : Activity> open(from: Activity, row: Int, cls: Class<T>): ActivityController<T> {
        from.v<View>(row).performClick()
        // Consumes the intent the row started and checks its target class. The new activity is
        // built from that same intent, so any extras the row added, such as the Feedback row's
        // choice, reach it.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component?.className)
        return Robolectric.buildActivity(cls, next).setup()
    }

    /**
     * First checks that each control reflects the seeded Prefs: left side, 50% opacity, streaming
     * on so its chunk slider is shown, heavy haptics, and the signed-in email.
     */
    @Test fun settingsReadsAndWritesPrefsResetsPositionAndSignsOut() {
        TestBackend.server.addAccount("settings@t.example", "pw-123456")
        JaltadexApi.login("settings@t.example", "pw-123456")
        Prefs.bubbleSide = "left"; Prefs.bubbleOpacity = 0.5f
        Prefs.streamingEnabled = true; Prefs.hapticStrength = "heavy"
        val s = open(you(), R.id.rowSettings, SettingsActivity::class.java).get()
        assertTrue(s.v<MaterialButton>(R.id.btnSideLeft).isChecked)
        assertEquals(0.5f, s.v<Slider>(R.id.sliderOpacity).value, 0.001f)
        assertTrue(s.v<View>(R.id.sliderStream).isShown)
        assertTrue(s.v<MaterialButton>(R.id.btnHapticHeavy).isChecked)
        assertEquals("settings@t.example", s.text(R.id.settingsEmail))

        // Setting a slider's value in code fires its listeners, so 0.8 and 6 reach Prefs with no
        // touch events.
        s.v<Slider>(R.id.sliderScale).value = 0.8f
        s.v<Slider>(R.id.sliderStream).value = 6f
        // Each switch flips its stored value: streaming goes from on to off, undo from its default
        // on to off, and AI summary from its default off to on.
        listOf(R.id.btnSideRight, R.id.btnHapticLight, R.id.switchStreaming, R.id.switchUndo, R.id.switchAiSummary)
            .forEach { s.v<View>(it).performClick() }
        assertEquals(0.8f, Prefs.bubbleScale, 0.001f)
        assertEquals(6, Prefs.streamChunkSeconds)
        assertEquals("right" to "light", Prefs.bubbleSide to Prefs.hapticStrength)
        assertFalse(Prefs.streamingEnabled || Prefs.undoEnabled)
        assertTrue(Prefs.aiSummarizationEnabled)
        // Once streaming is off, the chunk-length slider is hidden.
        assertFalse(s.v<View>(R.id.sliderStream).isShown)

        // Stores a calibration under 1, so the reset button has something to clear.
        Prefs.setCalib(1, 10f, 20f)
        s.v<View>(R.id.resetPositionBtn).performClick()
        assertFalse(Prefs.isCalibrated(1))
        assertEquals("Bubble position reset", ShadowToast.getTextOfLatestToast())

        Prefs.enabled = true
        // A dictation widget is placed first so the test can see sign-out update its status text.
        val widgets = shadowOf(AppWidgetManager.getInstance(s))
        val widget = widgets.createWidget(DictationWidget::class.java, R.layout.widget_dictation)
        // Sign-out switches the mic off and rewrites the widget right away. The account card
        // changes later.
        s.v<View>(R.id.btnSignOut).performClick()
        assertFalse(Prefs.enabled)
        assertEquals("Finish setup in the app", widgets.getViewFor(widget).findViewById<TextView>(R.id.widgetStatus).text.toString())
        // Polls, with a limit of 300, until the card reads "Not signed in". The sign-out button is
        // hidden by then as well.
        TestBackend.waitFor("the signed-out card", 300) { s.text(R.id.settingsEmail) == "Not signed in" }
        assertEquals("Not signed in", s.text(R.id.settingsEmail))
        assertFalse(Prefs.isLoggedIn() || s.v<View>(R.id.btnSignOut).isShown)
    }

    @Test fun languagePickerSavesCancelsAndClearsWithAuto() {
        Prefs.selectedLanguages = setOf("de")
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Opens the language dialog, optionally ticks the item at index [tick], presses [button]
        // and idles the looper so the dialog's result is applied.
        fun picker(button: Int, tick: Int? = null) {
            s.v<View>(R.id.rowLanguage).performClick()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            tick?.let { d.listView.performItemClick(null, it, it.toLong()) }
            d.getButton(button).performClick()
            ShadowLooper.idleMainLooper()
        }
        // The tick index comes from Languages.all, so it matches the dialog's row order.
        val french = Languages.all.indexOfFirst { it.code == "fr" }
        // Negative discards the tick, so German alone stays selected.
        picker(DialogInterface.BUTTON_NEGATIVE, french)
        assertEquals(setOf("de"), Prefs.selectedLanguages)
        assertEquals("German", s.text(R.id.valueLanguage))
        // Positive saves the ticked French next to German, and the row shows both names joined by
        // ", ".
        picker(DialogInterface.BUTTON_POSITIVE, french)
        assertEquals(setOf("de", "fr"), Prefs.selectedLanguages)
        assertEquals("French, German", s.text(R.id.valueLanguage))
        // Neutral clears every selection; an empty set is shown as "Auto".
        picker(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(emptySet<String>(), Prefs.selectedLanguages)
        assertEquals("Auto", s.text(R.id.valueLanguage))
        // A stored code for a language no longer listed is sent as none, and reads as Auto.
        Prefs.selectedLanguages = setOf("xx")
        assertEquals("Auto", Robolectric.buildActivity(SettingsActivity::class.java).setup().get().text(R.id.valueLanguage))
    }

    @Test fun formattingMovesTheCheckAndSettingsAndYouShowTheNewMode() {
        val main = you()
        val settings = open(main, R.id.rowSettings, SettingsActivity::class.java)
        // The default mode reads "Clean" on Settings before Formatting is touched.
        assertEquals("Clean", settings.get().text(R.id.valueFormatting))
        // Settings is paused and stopped as it would be behind another screen, so the later
        // restart shows whether it picks up the new mode.
        settings.pause().stop()
        val f = open(main, R.id.rowFormatting, FormattingActivity::class.java).get()
        val list = f.v<LinearLayout>(R.id.fmtList)
        // Returns the indices of rows whose check mark is shown; the assertions expect exactly
        // one.
        fun checked() = (0 until list.childCount).filter { list.getChildAt(it).findViewById<View>(R.id.check).isShown }
        assertEquals(6, list.childCount)
        // Six modes are listed, and row 1 is checked by default.
        assertEquals(listOf(1), checked())
        val bullets = list.getChildAt(4)
        assertEquals("Bullets", bullets.findViewById<TextView>(R.id.title).text.toString())
        // Picking Bullets stores "bullets" and moves the only check mark to row 4.
        bullets.findViewById<View>(R.id.row).performClick()
        assertEquals("bullets", Prefs.transformMode)
        assertEquals(listOf(4), checked())
        f.v<View>(R.id.btnBack).performClick()
        assertTrue(f.isFinishing)

        settings.restart().start().resume()
        // Back on Settings, the restarted screen shows the new mode by name.
        assertEquals("Bullets", settings.get().text(R.id.valueFormatting))
        mainScreen.pause().resume()
        // The You tab shows the same mode in capitals once MainActivity resumes.
        assertEquals("BULLETS", main.text(R.id.formattingValue))
    }

    @Test fun vocabularyAddsRemovesCountsAndKeepsWords() {
        val v = open(you(), R.id.rowVocab, VocabularyActivity::class.java).get()
        // Surrounding spaces are trimmed. "KUBERNETES" is refused as a case-insensitive duplicate,
        // and the first spelling is kept.
        for (t in listOf("  Kubernetes ", "Jaltadex", "KUBERNETES")) {
            v.v<EditText>(R.id.inputTerm).setText(t); v.v<View>(R.id.btnAdd).performClick()
        }
        assertEquals(listOf("Kubernetes", "Jaltadex"), Prefs.vocabulary)
        assertEquals("2 / 50 WORDS", v.text(R.id.counter))
        (v.v<ChipGroup>(R.id.chipGroup).getChildAt(0) as Chip).performCloseIconClick()
        assertEquals(listOf("Jaltadex"), Prefs.vocabulary)
        assertEquals("1 / 50 WORDS", v.text(R.id.counter))

        // A new VocabularyActivity builds its chips from the saved list.
        val again = Robolectric.buildActivity(VocabularyActivity::class.java).setup().get()
        val chips = again.v<ChipGroup>(R.id.chipGroup)
        assertEquals(listOf("Jaltadex"), (0 until chips.childCount).map { (chips.getChildAt(it) as Chip).text.toString() })
    }

    /**
     * Starting from 48 words: the blank entry is ignored, the 45-character word is cut to 40 and
     * becomes word 49, "y" becomes word 50, and "z" is refused with the limit toast.
     */
    @Test fun vocabularyIgnoresEmptyCutsAt40AndStopsAt50() {
        Prefs.vocabulary = (1..48).map { "w$it" }
        val v = Robolectric.buildActivity(VocabularyActivity::class.java).setup().get()
        for (t in listOf("   ", "x".repeat(45), "y", "z")) {
            v.v<EditText>(R.id.inputTerm).setText(t); v.v<View>(R.id.btnAdd).performClick()
        }
        assertEquals(50, Prefs.vocabulary.size)
        assertEquals("x".repeat(40) to "y", Prefs.vocabulary[48] to Prefs.vocabulary[49])
        assertEquals("That's the max of 50 words", ShadowToast.getTextOfLatestToast())
        assertEquals("50 / 50 WORDS", v.text(R.id.counter))
    }

    @Test fun feedbackAndReportGoToTheEmailAppWithVersions() {
        val main = you()
        // Both rows open FeedbackActivity, and the row alone decides the screen title and how the
        // mail subject ends.
        for ((row, title, subject) in listOf(
            Triple(R.id.rowFeedback, "Send feedback", "Feedback"),
            Triple(R.id.rowReport, "Report a problem", "Problem report"),
        )) {
            val f = open(main, row, FeedbackActivity::class.java).get()
            assertEquals(title, f.text(R.id.screenTitle))
            f.v<EditText>(R.id.feedbackField).setText("The bubble hides my send button")
            f.v<View>(R.id.btnSendFeedback).performClick()
            // Send starts an ACTION_SENDTO mailto intent. Its body must hold the typed message,
            // the app's version string, the Android release and "SDK" with the API level.
            val mail = shadowOf(f).nextStartedActivity
            assertEquals(Intent.ACTION_SENDTO, mail.action)
            assertEquals("mailto:support@voice-dictation.example", mail.dataString)
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.endsWith(subject))
            val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
            listOf("The bubble hides my send button", "3.0.0 (43)", Build.VERSION.RELEASE, "SDK ${Build.VERSION.SDK_INT}")
                .forEach { assertTrue(body, it in body) }
        }
    }

    /**
     * A whitespace-only message counts as empty: no mail intent, a prompt toast, and the screen
     * stays open.
     */
    @Test fun emptyFeedbackAsksForTextAndSendsNothing() {
        val f = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        f.v<EditText>(R.id.feedbackField).setText("   ")
        f.v<View>(R.id.btnSendFeedback).performClick()
        assertNull(shadowOf(f).nextStartedActivity)
        assertEquals("Please write a few words first", ShadowToast.getTextOfLatestToast())
        assertFalse(f.isFinishing)
    }
}
