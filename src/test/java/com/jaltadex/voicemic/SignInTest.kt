/*
 * Covers signing in by password and through the browser code flow, keeping a session alive, and
 * signing out, all against the test backend's HTTP server. Onboarding tests reach the account page
 * by clicking Welcome's sign-in link and then locate its SignInFragment. Browser tests play the
 * browser's part with postLoginForm and deliver the redirect it returns to AuthCallbackActivity as
 * a VIEW intent. Results arrive asynchronously, so tests poll with waitFor on Prefs, view text or
 * isFinishing.
 */
package com.jaltadex.voicemic

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.jaltadex.voicemic.TestBackend.waitFor
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Password and browser (PKCE) sign-in, session upkeep and sign-out, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before fun fresh() = TestBackend.freshInstall()

    private val server get() = TestBackend.server

    /** Onboarding on its account page, reached as a user does: Welcome's "I already have an account". */
    private fun onboardingOnAccountPage(): ActivityController<OnboardingActivity> {
        // With no go_to_page extra, onboarding opens on Welcome. Idling before and after the click
        // lets the pager settle on the account page.
        val c = Robolectric.buildActivity(OnboardingActivity::class.java).setup().visible()
        ShadowLooper.idleMainLooper()
        c.get().findViewById<View>(R.id.linkSignIn).performClick()
        ShadowLooper.idleMainLooper()
        return c
    }

    /**
     * single() fails if the account fragment is missing or present twice.
     */
    private fun OnboardingActivity.accountPage(): View =
        supportFragmentManager.fragments.filterIsInstance<SignInFragment>().single().requireView()

    /** What the browser does on the stand-in's page: fill in its form and post it. */
    private fun postLoginForm(url: String, email: String, password: String): String {
        // Redirects are off, so the final 302 and its Location header can be read instead of
        // followed.
        val http = OkHttpClient.Builder().followRedirects(false).build()
        val page = http.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        val form = FormBody.Builder().add("email", email).add("password", password)
        // Copies every hidden input of the login page into the form, turning &amp; back into &.
        // The pattern only matches inputs written in exactly this attribute order and quoting.
        Regex("<input type=hidden name=\"([^\"]+)\" value=\"([^\"]*)\">").findAll(page)
            .forEach { form.add(it.groupValues[1], it.groupValues[2].replace("&amp;", "&")) }
        // The form's action is a path, so it is joined to JaltadexApi.BASE. The POST must answer
        // 302, and its Location is returned.
        val action = Regex("action=\"([^\"]+)\"").find(page)!!.groupValues[1]
        return http.newCall(Request.Builder().url(JaltadexApi.BASE + action).post(form.build()).build())
            .execute().use { assertEquals(302, it.code); it.header("Location")!! }
    }

    @Test fun passwordSignInChecksFieldsAndCredentialsThenAdvances() {
        server.addAccount("pw@example.test", "secret1")
        val a = onboardingOnAccountPage().get()
        val page = a.accountPage()
        val status = page.findViewById<TextView>(R.id.accountStatus)
        // "Email instead" reveals the email and password fields. Pressing Continue with both
        // fields empty shows a local message without calling the server.
        page.findViewById<View>(R.id.linkEmailInstead).performClick()
        page.findViewById<View>(R.id.btnContinue).performClick()
        assertEquals("Enter your email and password", status.text.toString())

        page.findViewById<EditText>(R.id.emailInput).setText("pw@example.test")
        page.findViewById<EditText>(R.id.passwordInput).setText("wrong")
        page.findViewById<View>(R.id.btnContinue).performClick()
        // A wrong password shows the server's refusal and stores no email.
        waitFor("refusal") { status.text.toString() == "Wrong email or password." }
        assertNull(Prefs.email)

        page.findViewById<EditText>(R.id.passwordInput).setText("secret1")
        page.findViewById<View>(R.id.btnContinue).performClick()
        // The right password stores the email and moves the pager on to the Permissions page.
        waitFor("permissions page") { a.findViewById<ViewPager2>(R.id.pager).currentItem == OnboardingActivity.PAGE_PERMISSIONS }
        assertEquals("pw@example.test", Prefs.email)
        assertTrue(Setup.signedIn())
    }

    @Test fun browserSignInExchangesTheCodeWithTheVerifier() {
        server.addAccount("web@example.test", "pw12345")
        val c = onboardingOnAccountPage()
        val a = c.get()
        a.accountPage().findViewById<View>(R.id.btnGoogle).performClick()
        val tab = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        // The Google button opens the app-login URL in the browser, carrying a redirect parameter.
        assertTrue(tab.dataString, tab.dataString!!.startsWith("${JaltadexApi.BASE}/app-login?redirect="))

        // The returned redirect uses the app's scheme and carries the code that
        // AuthCallbackActivity exchanges.
        val redirect = postLoginForm(tab.dataString!!, "web@example.test", "pw12345")
        assertTrue(redirect, redirect.startsWith("audexumvoice://auth?code="))
        val cbc = Robolectric.buildActivity(AuthCallbackActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup()
        val cb = cbc.get()
        // The exchange finishes the callback screen, stores the account with no auth error, and
        // sends the user back to onboarding on the Permissions page.
        waitFor("exchange") { cb.isFinishing }
        assertEquals("web@example.test", Prefs.email)
        assertNull(Prefs.lastAuthError)
        assertNotNull(JaltadexApi.me().user)
        val back = shadowOf(cb).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, back.component?.className)
        assertEquals(OnboardingActivity.PAGE_PERMISSIONS, back.getIntExtra(OnboardingActivity.EXTRA_GO_TO_PAGE, -1))
        // Back in onboarding the user lands on Permissions; the account page's delayed advance stays put.
        c.pause().newIntent(back).resume()
        // A second of idle time lets any delayed advance from the account page run; the pager must
        // still be on Permissions afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(OnboardingActivity.PAGE_PERMISSIONS, a.findViewById<ViewPager2>(R.id.pager).currentItem)
        // Recreated (a rotation) with the same redirect, it doesn't exchange the spent code again.
        val again = cbc.recreate().get()
        // runCatching swallows the timeout when the recreated screen never finishes. The real
        // check is that no auth error was recorded, so the code was not sent again.
        runCatching { waitFor("a second exchange", 50) { again.isFinishing } }
        assertNull(Prefs.lastAuthError)
    }

    /**
     * An already signed-in user reaching the account page sees their email, and the pager moves on
     * by itself within the second of idling.
     */
    @Test fun accountPageOfASignedInUserMovesOnOnePage() {
        server.addAccount("on@example.test", "pw12345")
        JaltadexApi.login("on@example.test", "pw12345")
        val a = onboardingOnAccountPage().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Signed in as on@example.test", a.accountPage().findViewById<TextView>(R.id.accountStatus).text.toString())
        assertEquals(OnboardingActivity.PAGE_PERMISSIONS, a.findViewById<ViewPager2>(R.id.pager).currentItem)
    }

    @Test fun cancelledAndReusedCodesReportTheirErrorInTheApp() {
        server.addAccount("again@example.test", "pw12345")
        val c = onboardingOnAccountPage()
        val status = c.get().accountPage().findViewById<TextView>(R.id.accountStatus)

        // A callback with no code counts as a cancelled sign-in. The account page shows the error
        // only after it resumes.
        Robolectric.buildActivity(AuthCallbackActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("audexumvoice://auth"))).setup()
        c.pause().resume()
        assertEquals("Sign-in was cancelled.", status.text.toString())

        val redirect = postLoginForm(JaltadexApi.buildAppLoginUrl(), "again@example.test", "pw12345")
        val first = Robolectric.buildActivity(AuthCallbackActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup().get()
        // The first exchange succeeds, then the account is cleared. Redeeming the same code again
        // fails and leaves no email, and the account page reports the expired link on resume.
        waitFor("first exchange") { first.isFinishing }
        Prefs.clearAccount()
        val reused = Robolectric.buildActivity(AuthCallbackActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup().get()
        waitFor("second exchange") { reused.isFinishing }
        assertNull(Prefs.email)
        c.pause().resume()
        assertEquals("That sign-in link expired. Please try again.", status.text.toString())
    }

    /**
     * Get started opens the account page in sign-up mode. There, "Email instead" opens the sign-up
     * page in the browser with a next parameter, instead of revealing the fields.
     */
    @Test fun emailSignupOpensTheSignupPage() {
        val c = Robolectric.buildActivity(OnboardingActivity::class.java).setup().visible()
        ShadowLooper.idleMainLooper()
        c.get().findViewById<View>(R.id.btnGetStarted).performClick()
        ShadowLooper.idleMainLooper()
        c.get().accountPage().findViewById<View>(R.id.linkEmailInstead).performClick()
        val tab = shadowOf(c.get()).nextStartedActivity
        assertTrue(tab.dataString, tab.dataString!!.startsWith("${JaltadexApi.BASE}/signup?next="))
    }

    @Test fun lapsedSessionLogsInAgainWithTheStoredPasswordOrIsMarkedExpired() {
        server.addAccount("keep@example.test", "pw12345")
        assertNotNull(JaltadexApi.login("keep@example.test", "pw12345").user)
        // The server drops every session, yet history() still succeeds, because the stored
        // password signs in again.
        server.endSessions()
        assertNotNull(JaltadexApi.history())

        // A browser sign-in keeps no password: MainActivity.refreshAccount marks the session expired.
        Prefs.password = null
        server.endSessions()
        Prefs.onboardingCompleted = true
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Building MainActivity checks the account. With no stored password it can only mark the
        // session expired, after which Setup.signedIn() reports false.
        waitFor("expired") { Prefs.sessionExpired }
        assertFalse(Setup.signedIn())
    }

    @Test fun signOutFromTheYouTabForgetsTheAccountAndTurnsTheMicOff() {
        server.addAccount("out@example.test", "pw12345")
        JaltadexApi.login("out@example.test", "pw12345")
        Prefs.onboardingCompleted = true
        Prefs.enabled = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.selectTab(MainActivity.TAB_YOU)
        ShadowLooper.idleMainLooper()
        // The sign-out row asks for confirmation first. Accepting it switches the mic off at once,
        // and the email is cleared asynchronously, hence the wait.
        main.findViewById<View>(R.id.rowSignOut).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(Prefs.enabled)
        waitFor("signed out") { Prefs.email == null }
        assertFalse(Prefs.isLoggedIn())
    }
}
