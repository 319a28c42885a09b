package com.jaltadex.voicemic

import android.view.View
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.JaltadexBackend
import android.view.ViewGroup
import android.widget.TextView

/** Starts the backend stand-in (stubs/) once and points JaltadexApi.BASE at it. */
object TestBackend {
    /** The release the stand-in offers as the in-app update (latest.json). */
    val release: File by lazy {
        File.createTempFile("jaltadex-release", ".apk").apply { deleteOnExit(); writeBytes(ByteArray(4096) { it.toByte() }) }
    }

    val server: JaltadexBackend by lazy {
        JaltadexBackend.start(0, release).also { System.setProperty("jaltadex.base", it.baseUrl()) }
    }

    /**
     * Prefs keeps the store of the first test's app; each test starts from a fresh install, so the
     * next Prefs.init opens this test's (empty) store.
     */
    fun freshInstall() {
        server
        Prefs::class.java.getDeclaredField("sp").apply { isAccessible = true }.set(null, null)
        Prefs.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Idles the main looper until [done]: the app's network work runs on its own threads and posts
     * back. Fails after [tries] rounds of 20 ms.
     */
    fun waitFor(what: String, tries: Int = 500, done: () -> Boolean) {
        repeat(tries) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(20) }
        throw AssertionError("timed out waiting for $what")
    }

    /** The texts of the shown TextViews (and buttons) under [v], in layout order. */
    fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
