package com.jaltadex.voicemic

import android.Manifest
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.provider.Settings
import android.service.quicksettings.Tile
import android.view.View
import android.widget.TextView
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class TileWidgetTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun fresh() {
        TestBackend.freshInstall()
        Prefs.init(app)
    }

    /** Every setup step done: signed in, mic and notifications allowed, accessibility service on. */
    private fun finishSetup() {
        val email = "tile${System.nanoTime()}@example.com"
        TestBackend.server.addAccount(email, "pw")
        assertNotNull(JaltadexApi.login(email, "pw").user)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        // The value names this app's accessibility service as the only enabled one.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${app.packageName}/.JaltadexAccessibilityService")
    }

    @Test fun tileTogglesTheMicAndARefusalOpensTheApp() {
        val tile = Robolectric.buildService(DictationTileService::class.java).create().get()
        // The system's side of the tile, which starts the activity a tap asks for.
        val opened = mutableListOf<PendingIntent>()
        val qs = Class.forName("android.service.quicksettings.IQSService")
        // IQSService is hidden from the SDK, so it is loaded by name. The proxy answers null to
        // every call and keeps the PendingIntent passed as the second argument of startActivity.
        ReflectionHelpers.setField(tile, "mService", Proxy.newProxyInstance(qs.classLoader, arrayOf(qs)) { _, m, a ->
            if (m.name == "startActivity") opened += a[1] as PendingIntent
            null
        })
        tile.onClick()
        assertFalse(Prefs.enabled)
        // The refusal opened exactly one PendingIntent, and its saved intent points at
        // MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(opened.single()).savedIntent.component?.className)

        finishSetup()
        tile.onClick()
        assertTrue(Prefs.enabled)
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        tile.onClick()
        assertFalse(Prefs.enabled)
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        // Still one: the toggles after setup opened nothing.
        assertEquals(1, opened.size)
    }

    @Test fun widgetShowsTogglesRefusesAndOpensListen() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(DictationWidget::class.java, R.layout.widget_dictation)
        fun status() = widgets.getViewFor(id).findViewById<TextView>(R.id.widgetStatus).text.toString()
        fun tap(view: Int) = widgets.getViewFor(id).findViewById<View>(view).performClick()
        fun toggle() {
            tap(R.id.widgetToggle)
            // Lets the work posted by the click run before the widget's status is read.
            ShadowLooper.idleMainLooper()
        }
        assertEquals("Finish setup in the app", status())
        toggle()
        assertFalse(Prefs.enabled)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        finishSetup()
        toggle()
        assertTrue(Prefs.enabled)
        assertEquals("Mic is on", status())
        toggle()
        assertEquals("Mic is off", status())

        tap(R.id.widgetListen)
        val listen = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, listen.component?.className)
        assertEquals(MainActivity.TAB_LISTEN, listen.getStringExtra(MainActivity.EXTRA_TAB))
    }
}
