/*
 * Checks a fresh install's first start under Robolectric. MainActivity finishes at once and starts
 * OnboardingActivity. OnboardingActivity is then built from that very intent, and its welcome page
 * must show the get-started button and the sign-in link. fresh() empties the Prefs store before
 * each test.
 */
package com.jaltadex.voicemic

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before fun fresh() = TestBackend.freshInstall()

    @Test fun firstStartOpensOnboardingWelcomePage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.isFinishing)
        val next: Intent = shadowOf(main).nextStartedActivity
        assertEquals(OnboardingActivity::class.java.name, next.component?.className)

        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, next).setup().visible().get()
        ShadowLooper.idleMainLooper()
        val shown = TestBackend.texts(onboarding.window.decorView)
        // The shown texts are the failure message, so a failing run tells what the welcome page
        // held.
        assertTrue(shown.toString(), onboarding.findViewById<android.view.View>(R.id.btnGetStarted).isShown)
        assertTrue(shown.toString(), onboarding.findViewById<android.view.View>(R.id.linkSignIn).isShown)
    }
}
