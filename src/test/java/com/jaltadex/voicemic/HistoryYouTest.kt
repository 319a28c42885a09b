/*
 * Robolectric tests for MainActivity's History and You tabs, run against the test backend through
 * the Tabs helper. Dictations are made through the API, and the tests then compare the
 * RecyclerView rows with the server's history after each action. The row actions covered are copy,
 * share, open in Listen, delete and clear all, along with the error and Retry paths. They also
 * cover the rows coming back when a change fails because the session ended. For the You tab, the
 * tests check the signed-out view, the account and credit figures from usage, the links to
 * pricing, billing and settings, and signing out.
 */
package com.jaltadex.voicemic

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HistoryYouTest {
    @Before fun fresh() = TestBackend.freshInstall()

    /**
     * Reads the text of the rows currently laid out, top to bottom.
     */
    private fun rows(a: MainActivity): List<String> = a.findViewById<RecyclerView>(R.id.recycler).let { r ->
        (0 until r.childCount).map { r.getChildAt(it).findViewById<TextView>(R.id.itemText).text.toString() }
    }

    private fun row(a: MainActivity, i: Int, id: Int): View =
        a.findViewById<RecyclerView>(R.id.recycler).getChildAt(i).findViewById(id)

    /**
     * Leaving the tab and coming back makes it load again.
     */
    private fun reshow(a: MainActivity, tab: Int) {
        a.findViewById<View>(R.id.tab_dictate).performClick()
        a.findViewById<View>(tab).performClick()
    }

    /**
     * The server's history, newest first, used as the expected row order.
     */
    private fun saved() = JaltadexApi.history()!!.map { it.text }

    @Test fun historyCopiesSharesListensDeletesAndClears() {
        Tabs.signIn()
        Tabs.dictate("hello world")
        Tabs.dictate("good morning")
        val said = saved()
        val a = Tabs.main(R.id.tab_history)
        // Rows load asynchronously, so the test polls until they match the server.
        TestBackend.waitFor("the rows") { rows(a) == said }

        row(a, 0, R.id.rowRoot).performClick()
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        assertEquals(said[0], Tabs.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        row(a, 0, R.id.rowRoot).performLongClick()
        // Item 1 of the long-press menu shares the row through a chooser that wraps a send intent
        // carrying the text.
        Tabs.dialog().listView.performItemClick(null, 1, 0)
        assertEquals(said[0], Tabs.nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Deleted before leaving the tab: coming back reloads the list, and a reload that answers
        // after a delete puts the row back until the next one.
        row(a, 0, R.id.itemDelete).performClick()
        Tabs.press(AlertDialog.BUTTON_POSITIVE)
        // Waits until both the server and the list have lost the first row.
        TestBackend.waitFor("the delete") { saved() == said.drop(1) && rows(a) == said.drop(1) }
        row(a, 0, R.id.rowRoot).performLongClick()
        // Item 2 opens the row, now said[1], in the Listen tab with its text filled in.
        Tabs.dialog().listView.performItemClick(null, 2, 0)
        assertEquals(R.id.tab_listen, a.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId)
        assertEquals(said[1], a.findViewById<EditText>(R.id.textInput).text.toString())

        // Back to History before clearing everything.
        a.findViewById<View>(R.id.tab_history).performClick()

        a.findViewById<View>(R.id.btnClearAll).performClick()
        Tabs.press(AlertDialog.BUTTON_POSITIVE)
        // After the clear is confirmed, the list gives way to the empty state.
        TestBackend.waitFor("the empty state") { a.findViewById<View>(R.id.emptyState).isShown }
        assertEquals("No dictations yet", Tabs.text(a, R.id.emptyTitle))
        assertEquals(emptyList<String>(), saved())
    }

    @Test fun historySignInErrorRetryAndFailedChangesRestore() {
        val a = Tabs.main(R.id.tab_history)
        // Signed out, the tab asks for a sign-in, and its action opens a dialog.
        assertEquals("Sign in to see your history", Tabs.text(a, R.id.emptyTitle))
        a.findViewById<View>(R.id.emptyAction).performClick()
        assertTrue(Tabs.dialog().isShowing)

        Tabs.signIn()
        Tabs.dictate("hello world")
        Tabs.dictate("good morning")
        val said = saved()
        // The session ends and no password is stored for a silent re-login.
        TestBackend.server.endSessions()
        Prefs.password = null
        reshow(a, R.id.tab_history)
        // With no session and no password, the load fails and the action becomes Retry.
        TestBackend.waitFor("the error state") { Tabs.text(a, R.id.emptyTitle) == "Couldn't load history" }
        assertEquals("Retry", Tabs.text(a, R.id.emptyAction))
        // With a password stored again, Retry can log in silently and load the rows.
        Prefs.password = "pw"
        a.findViewById<View>(R.id.emptyAction).performClick()
        TestBackend.waitFor("the rows") { rows(a) == said }

        // Deletes and clearing don't re-login, so with the session gone they fail and the rows return.
        TestBackend.server.endSessions()
        row(a, 0, R.id.itemDelete).performClick()
        Tabs.press(AlertDialog.BUTTON_POSITIVE)
        // The failed delete is reported, and the list reloads from the server.
        TestBackend.waitFor("the failed delete") { ShadowToast.getTextOfLatestToast() == "Couldn't delete — reloading" }
        TestBackend.waitFor("the restored rows") { rows(a) == said }
        TestBackend.server.endSessions()
        a.findViewById<View>(R.id.btnClearAll).performClick()
        Tabs.press(AlertDialog.BUTTON_POSITIVE)
        TestBackend.waitFor("the failed clear") { ShadowToast.getTextOfLatestToast() == "Couldn't clear history" }
        TestBackend.waitFor("the restored rows") { rows(a) == said }
        // Neither failed change touched the server's history.
        assertEquals(said, saved())
    }

    @Test fun youShowsAccountCreditsRowsAndSignsOut() {
        val a = Tabs.main(R.id.tab_you)
        // Signed out, the tab shows no account, hides credits and sign-out, and offers account
        // creation.
        assertEquals("Not signed in", Tabs.text(a, R.id.email))
        assertEquals("NO ACCOUNT ON THIS PHONE", Tabs.text(a, R.id.plan))
        assertFalse(a.findViewById<View>(R.id.creditsBlock).isShown)
        assertFalse(a.findViewById<View>(R.id.rowSignOut).isShown)
        assertEquals("Create free account", Tabs.text(a, R.id.btnPrimary))
        a.findViewById<View>(R.id.btnPrimary).performClick()
        // The primary button opens the sign-up page in the browser.
        assertTrue(Tabs.nextStarted()!!.dataString!!.contains("intent=signup"))

        val email = Tabs.signIn()
        reshow(a, R.id.tab_you)
        // Until usage answers, the credits show nothing made up.
        assertEquals("" to "", Tabs.text(a, R.id.credits) to Tabs.text(a, R.id.creditsPct))
        // The bar stays at 0 until usage arrives.
        assertEquals(0, a.findViewById<ProgressBar>(R.id.creditsBar).progress)
        // A new account starts with 6,000 credits on the free plan.
        TestBackend.waitFor("the credits") { Tabs.text(a, R.id.credits) == "6,000 credits left" }
        assertEquals(email, Tabs.text(a, R.id.email))
        assertEquals("FREE PLAN", Tabs.text(a, R.id.plan))
        assertEquals("100% LEFT", Tabs.text(a, R.id.creditsPct))
        assertEquals("≈ 30 min of dictation, or 4,000 characters of listening", Tabs.text(a, R.id.creditsSub))
        assertEquals("Upgrade — more minutes, V3 voices", Tabs.text(a, R.id.btnPrimary))
        a.findViewById<View>(R.id.btnPrimary).performClick()
        assertEquals("${JaltadexApi.BASE}/pricing?utm_source=android-app", Tabs.nextStarted()!!.dataString)
        a.findViewById<View>(R.id.rowBilling).performClick()
        assertEquals("${JaltadexApi.BASE}/dashboard/billing", Tabs.nextStarted()!!.dataString)
        a.findViewById<View>(R.id.rowSettings).performClick()
        assertEquals(SettingsActivity::class.java.name, Tabs.nextStarted()!!.component!!.className)

        // The plan change on the server shows up once the tab reloads.
        TestBackend.server.setPlan(email, "pro")
        reshow(a, R.id.tab_you)
        TestBackend.waitFor("the paid plan") { Tabs.text(a, R.id.plan) == "PRO PLAN" }
        assertEquals("60,000 credits left", Tabs.text(a, R.id.credits))
        // On a paid plan the upgrade button is hidden.
        assertFalse(a.findViewById<View>(R.id.btnPrimary).isShown)

        a.findViewById<View>(R.id.rowSignOut).performClick()
        Tabs.press(AlertDialog.BUTTON_POSITIVE)
        TestBackend.waitFor("the sign-out") { Tabs.text(a, R.id.email) == "Not signed in" }
        assertFalse(Prefs.isLoggedIn())
        // Sign-out also ends the session on the server, not just in Prefs.
        assertEquals(null, JaltadexApi.me().user)
    }
}
