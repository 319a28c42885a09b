package com.jaltadex.voicemic

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start under its host, Robolectric: `mvn -q test -Dtest=StartApp`. Starts the backend
 * stand-in, launches MainActivity as the launcher would, follows the activity it hands on to and
 * prints the texts of the screen that shows. An example, not a test: `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test fun start() {
        println("Backend stand-in: ${TestBackend.server.baseUrl()}")
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        while (activity.isFinishing) {
            val next: Intent = shadowOf(activity).nextStartedActivity ?: break
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, next).setup().visible().get()
        }
        ShadowLooper.idleMainLooper()
        println("Screen: ${activity.javaClass.simpleName}")
        TestBackend.texts(activity.window.decorView).forEach { println("  $it") }
    }
}
