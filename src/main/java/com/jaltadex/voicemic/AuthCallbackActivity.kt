/*
 * Takes the `code` query parameter from a sign-in redirect and exchanges it on a background
 * thread. It stores any error in Prefs, tracks the outcome, then opens MainActivity or onboarding
 * and finishes. A fresh launch enters through onCreate, and a reused instance enters through
 * onNewIntent.
 */
package com.jaltadex.voicemic

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Recebe o redirect do sign-in com o parâmetro `code` e conclui o sign-in no app. */
class AuthCallbackActivity : AppCompatActivity() {

    /**
     * This is set before the exchange starts, so a later redirect to the same instance is ignored.
     * It is not saved across recreation.
     */
    private var handled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)
        // A recreated activity (a rotation) has already handled this redirect; its first exchange finishes it.
        if (savedInstanceState == null) handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (handled) return
        val code = intent?.data?.getQueryParameter("code")
        if (code.isNullOrBlank()) {
            handled = true
            Prefs.lastAuthError = "Sign-in was cancelled."
            Analytics.track("signin_failed", mapOf("method" to "browser", "why" to "no_code"))
            finishBack(false)
            return
        }
        handled = true
        Thread {
            val r = JaltadexApi.exchangeCode(code)
            runOnUiThread {
                // If the activity is already finishing when the exchange returns, this skips the
                // prefs write and navigation.
                if (isFinishing) return@runOnUiThread
                // A null user means failure. When no error is given, the message falls back to a
                // generic one.
                Prefs.lastAuthError = if (r.user == null) (r.error ?: "Sign-in failed.") else null
                if (r.user != null) {
                    Analytics.track("signin_done", mapOf("method" to "browser"))
                } else {
                    Analytics.track("signin_failed", mapOf("method" to "browser"))
                }
                finishBack(r.user != null)
            }
        }.start()
    }

    private fun finishBack(success: Boolean) {
        val next = if (Prefs.onboardingCompleted) {
            Intent(this, MainActivity::class.java)
        } else {
            Intent(this, OnboardingActivity::class.java).apply {
                // Only a successful sign-in sends onboarding straight to the permissions page.
                if (success) putExtra(OnboardingActivity.EXTRA_GO_TO_PAGE, OnboardingActivity.PAGE_PERMISSIONS)
            }
        }
        startActivity(
            next.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
        )
        finish()
    }
}
