package com.jaltadex.voicemic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

/** Opens the site's pages (sign-in, sign-up, billing, pricing) in a Custom Tab. */
object Nav {

    /** Browser sign-in (PKCE); [createFirst] opens the page in sign-up mode. */
    fun openSignIn(ctx: Context, createFirst: Boolean, from: String) {
        Analytics.track(if (createFirst) "signup_start" else "signin_start", mapOf("from" to from))
        open(ctx, JaltadexApi.buildAppLoginUrl(signup = createFirst))
    }

    fun openEmailSignup(ctx: Context, from: String) {
        Analytics.track("signup_start", mapOf("from" to from, "method" to "email"))
        open(ctx, JaltadexApi.buildEmailSignupUrl())
    }

    /** [path] is a site path such as "/pricing". */
    fun openWeb(ctx: Context, path: String) = open(ctx, JaltadexApi.BASE + path)

    private fun open(ctx: Context, url: String) {
        val tab = CustomTabsIntent.Builder().setShowTitle(true).build()
        // Outside an activity the tab needs a task of its own.
        if (ctx !is Activity) tab.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { tab.launchUrl(ctx, Uri.parse(url)) }
    }
}
