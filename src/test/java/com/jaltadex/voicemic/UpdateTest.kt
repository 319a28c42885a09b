package com.jaltadex.voicemic

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import java.io.File
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @Before fun fresh() {
        TestBackend.freshInstall()
        // Request ids then start from 0 again, which download() and its content URI count on.
        ShadowDownloadManager.reset()
        installs(false)
    }

    /** The shadow keeps this across tests; leave it as a fresh JVM has it. */
    @After fun done() = installs(false)

    private fun installs(allowed: Boolean) = shadowOf(Tabs.app.packageManager).setCanRequestPackageInstalls(allowed)

    private val dm get() = shadowOf(Tabs.app.getSystemService(DownloadManager::class.java))

    /** The Dictate tab's banner for the stand-in's release (versionCode 44). */
    private fun banner(): View {
        val a = Tabs.main()
        val banner = a.findViewById<View>(R.id.updateBanner)
        TestBackend.waitFor("the update banner") { banner.isShown }
        assertEquals("Update to 3.1.0 — tap to install", Tabs.text(a, R.id.updateBannerText))
        return banner
    }

    /**
     * Does what DownloadManager would: fetches the requested URL into the destination file (with one
     * byte changed when [tamper]), marks it done and sends the completion broadcast.
     */
    private fun download(tamper: Boolean) {
        val req = shadowOf(dm.getRequest(0))
        val bytes = JaltadexApi.httpClient.newCall(Request.Builder().url(req.uri.toString()).build()).execute().use { it.body!!.bytes() }
        // One changed byte is enough to make the file's SHA-256 differ from the one in the
        // manifest.
        if (tamper) bytes[0]++
        val file = File(req.destination.path!!).apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        req.status = DownloadManager.STATUS_SUCCESSFUL
        shadowOf(Tabs.app.contentResolver).registerInputStreamSupplier(Uri.parse("content://downloads/all_downloads/0")) { file.inputStream() }
        // Id 0 is the only request since the reset in fresh().
        Tabs.app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        ShadowLooper.idleMainLooper()
    }

    @Test fun bannerTapAsksForInstallRightThenDownloadsChecksAndInstalls() {
        val banner = banner()
        banner.performClick()
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Tabs.nextStarted()!!.action)
        // No download is queued while installs are refused.
        assertEquals(0, dm.requestCount)

        installs(true)
        banner.performClick()
        download(tamper = false)
        val install = Tabs.nextStarted()!!
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(Uri.parse("content://downloads/all_downloads/0"), install.data)
    }

    @Test fun tamperedDownloadIsNotInstalled() {
        installs(true)
        banner().performClick()
        download(tamper = true)
        assertEquals("Update failed its integrity check — not installed", ShadowToast.getTextOfLatestToast())
        assertNull(Tabs.nextStarted())
        // The download manager holds no request once the check fails.
        assertEquals(0, dm.requestCount)
    }
}
