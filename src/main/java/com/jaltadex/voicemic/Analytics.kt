package com.jaltadex.voicemic

import android.os.Build
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Anonymous telemetry. Events post to the events endpoint, with names
 * prefixed "and_" and path "android".
 *
 *  - The opt-out is checked first; when disabled, nothing is sent.
 *  - anon_id is a random per-install UUID, not a device identifier.
 *  - All network is best-effort on a single-thread executor; failures
 *    are swallowed — telemetry must never affect the product.
 */
object Analytics {

    private val JSON = "application/json; charset=utf-8".toMediaType()
    /**
     * One worker thread sends events one at a time, in submit order. It is never shut down.
     */
    private val io = Executors.newSingleThreadExecutor()
    /**
     * Built on first use. It keeps the shared client's settings but overrides both timeouts to 8
     * seconds.
     */
    private val client by lazy {
        JaltadexApi.httpClient.newBuilder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(8, TimeUnit.SECONDS)
            .build()
    }

    /** Stable anonymous per-install id. */
    fun getAnonId(): String {
        // Created and saved on the first call; every later call returns the stored value.
        var id = Prefs.anonId
        if (id == null) {
            id = UUID.randomUUID().toString()
            Prefs.anonId = id
        }
        return id
    }

    /**
     * Fire-and-forget event. Callers pass ONLY safe primitives (counts, flags,
     * feature names) — never user content. Null values are skipped.
     */
    fun track(name: String, props: Map<String, Any?> = emptyMap()) {
        // The opt-out is checked before any payload is built.
        if (!Prefs.analyticsEnabled) return
        val p = JSONObject()
        p.put("v", BuildConfig.VERSION_NAME)
        p.put("sdk", Build.VERSION.SDK_INT)
        for ((key, value) in props) if (value != null) p.put(key, value)
        // The limit of 48 includes the "and_" prefix, so a 50-character name keeps only its first
        // 44 characters.
        val event = JSONObject()
            .put("name", ("and_" + name).take(48))
            .put("path", "android")
            .put("anon_id", getAnonId())
            .put("props", p)
        // Serialized on the caller's thread; only the network call runs on the executor.
        val body = JSONObject().put("events", JSONArray().put(event)).toString()
        io.execute {
            runCatching {
                val req = Request.Builder()
                    .url("https://voice-dictation.example/api/events")
                    .header("X-Requested-With", "XMLHttpRequest")
                    .header("User-Agent", JaltadexApi.userAgent)
                    .post(body.toRequestBody(JSON))
                    .build()
                // The response is closed unread, and its status is ignored.
                client.newCall(req).execute().close()
            }
        }
    }

    /**
     * Records the daily-open metric at most once per calendar day: "day" is the
     * number of days since the first recorded open, plus a signed_in flag.
     */
    fun appOpenedToday() {
        // ISO yyyy-MM-dd in the device's default time zone.
        val today = LocalDate.now().toString()
        if (Prefs.lastOpenDay == today) return // already counted today
        var installDay = Prefs.firstOpenDay
        if (installDay == null) { installDay = today; Prefs.firstOpenDay = today }
        // The day is marked before tracking, so an opted-out day is never sent later.
        Prefs.lastOpenDay = today
        // A first open on Monday and today being Thursday gives 3. An unparsable stored day gives
        // 0.
        val day = runCatching {
            ChronoUnit.DAYS.between(LocalDate.parse(installDay), LocalDate.parse(today))
        }.getOrDefault(0L)
        track("app_open", mapOf(
            "day" to day,                 // 0 = install day, 1 = next day, …
            "signed_in" to Prefs.isLoggedIn()
        ))
    }
}
