package com.jaltadex.voicemic

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import com.jaltadex.voicemic.databinding.FragmentSigninBinding

/**
 * Sign-in step of the first-run onboarding.
 *
 *  - Google path: open [JaltadexApi.buildAppLoginUrl] in a Custom Tab; once a
 *    session exists we detect it on resume and auto-advance.
 *  - Password fallback: collapsed behind "Sign in with email instead".
 *  - The skip link moves on through the wizard without signing in.
 *
 * Supports both sign-in and signup: in signup mode the copy changes and the
 * email link opens the email signup flow instead of the password form.
 */
class SignInFragment : Fragment() {

    private var _b: FragmentSigninBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Touching it outside that window throws.
     */
    private val b get() = _b!!
    private var awaitingGoogle = false
    /**
     * Set once a move to the next step has started, so a later onResume (for example while the
     * delayed advance is pending) cannot call goNext a second time. Nothing shown clears it.
     */
    private var advancing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentSigninBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Prefs.email?.let { b.emailInput.setText(it) }

        b.btnGoogle.setOnClickListener { openGoogleSignIn() }
        b.btnContinue.setOnClickListener { doPasswordLogin() }
        b.linkSkip.setOnClickListener {
            Analytics.track("signin_skip")
            (activity as? OnboardingActivity)?.goNext()
        }
        b.linkEmailInstead.setOnClickListener {
            if (signupMode()) Nav.openEmailSignup(requireContext(), "onboarding")
            else revealEmailFallback()
        }

        Anim.attachPressFeedback(b.btnGoogle)
        Anim.attachPressFeedback(b.btnContinue)
        Anim.enterFade(b.content)
    }

    private fun signupMode(): Boolean = (activity as? OnboardingActivity)?.signupMode ?: false

    private fun applyMode() {
        val signup = signupMode()
        b.stepLabel.text = if (signup) "[02] ACCOUNT" else "[02] SIGN IN"
        b.title.text = if (signup) "Create your free account" else "Welcome back"
        b.subtitle.text = if (signup) {
            "Free, no card. Your dictation minutes and voices live on your Jaltadex account."
        } else {
            "Your dictation minutes and plan live on your Jaltadex account."
        }
        b.linkEmailInstead.text = if (signup) "Sign up with email instead" else "Sign in with email instead"
        b.linkSkip.text = if (signup) "Skip for now — look around first" else "I'll sign in later"
    }

    override fun onResume() {
        super.onResume()
        // Copy is re-applied on every resume from the activity's current signupMode.
        applyMode()
        // Re-enables Google after openGoogleSignIn disabled it for the trip to the browser.
        b.btnGoogle.isEnabled = true

        // A pending auth error takes precedence over the logged-in check.
        val loginError = Prefs.consumeLastAuthError()
        if (loginError != null) {
            awaitingGoogle = false
            showError(loginError)
            return
        }
        if (Prefs.isLoggedIn() && !advancing) {
            awaitingGoogle = false
            advancing = true
            b.accountStatus.setTextColor(resources.getColor(R.color.success, requireContext().theme))
            b.accountStatus.text = "Signed in as ${Prefs.email ?: "you"}"
            // The 350 ms pause leaves "Signed in as …" visible before advancing. isResumed guards
            // against the page having left before the callback runs: an off-screen ViewPager2 page
            // stays added, but is no longer the resumed one.
            view?.postDelayed({ if (isResumed) (activity as? OnboardingActivity)?.goNext() }, 350)
        } else if (awaitingGoogle) {
            awaitingGoogle = false
            b.accountStatus.text = ""
        }
    }

    private fun revealEmailFallback() {
        b.linkEmailInstead.visibility = View.GONE
        Anim.expandReveal(b.emailSection)
        b.emailInput.requestFocus()
    }

    private fun openGoogleSignIn() {
        awaitingGoogle = true
        b.btnGoogle.isEnabled = false
        b.accountStatus.setTextColor(resources.getColor(R.color.muted, requireContext().theme))
        b.accountStatus.text = "Opening sign-in…"
        val signup = signupMode()
        Analytics.track(if (signup) "signup_start" else "signin_start", mapOf("from" to "onboarding"))
        val loginUrl = JaltadexApi.buildAppLoginUrl(signup)
        try {
            CustomTabsIntent.Builder().setShowTitle(true).build()
                .launchUrl(requireContext(), Uri.parse(loginUrl))
        } catch (e: Exception) {
            awaitingGoogle = false
            b.btnGoogle.isEnabled = true
            // Only reveal when hidden, so the expand animation does not replay on an already open
            // section.
            if (b.emailSection.visibility != View.VISIBLE) revealEmailFallback()
            showError("Couldn't open the browser. Sign in with email below.")
        }
    }

    private fun doPasswordLogin() {
        val email = b.emailInput.text.toString().trim()
        // The password is not trimmed, since spaces may belong to it. The email is trimmed.
        val password = b.passwordInput.text.toString()
        if (email.isEmpty() || password.isEmpty()) { showError("Enter your email and password"); return }
        b.btnContinue.isEnabled = false
        b.accountStatus.setTextColor(resources.getColor(R.color.muted, requireContext().theme))
        b.accountStatus.text = "Signing in…"

        Thread {
            val result = JaltadexApi.login(email, password)
            // Posts the result back to the main thread. If the view is already destroyed, view is
            // null and the result is dropped.
            view?.post {
                if (!isAdded) return@post
                b.btnContinue.isEnabled = true
                if (result.user != null) {
                    Analytics.track("signin_done", mapOf("method" to "password"))
                    b.passwordInput.setText("")
                    advancing = true
                    (activity as? OnboardingActivity)?.goNext()
                } else {
                    showError(result.error ?: "Login failed")
                }
            }
        }.start()
    }

    private fun showError(msg: String) {
        b.accountStatus.setTextColor(resources.getColor(R.color.danger, requireContext().theme))
        b.accountStatus.text = msg
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
    }
}
