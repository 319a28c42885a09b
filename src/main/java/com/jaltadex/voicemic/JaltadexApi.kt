package com.jaltadex.voicemic

import android.os.Build
import java.util.concurrent.TimeUnit
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Client for the slice of the backend API the app needs.
 *
 * Session model: a PERSISTED CookieJar (Prefs-backed) so the server session
 * survives app restarts. A 401 on a stale session triggers exactly one silent
 * re-login with the stored credentials, then the call is retried once (see
 * trySilentRelogin()).
 *  - /api/auth/login + /api/auth/me         JSON  → user
 *  - /api/auth/app-exchange                 JSON  → session from a one-time code
 *  - /api/transcribe                        multipart audio → transcript
 *  - /api/transcribe/history                JSON  → past transcripts
 *  - /api/usage                             JSON  → plan + credits
 *  - /api/voices /api/synthesize            voice catalog + audio
 *  - /android/latest.json                   GET → in-app update manifest
 */
object JaltadexApi {

    /** The backend; the system property jaltadex.base points it elsewhere (tests, the start example). */
    val BASE: String = System.getProperty("jaltadex.base") ?: "https://voice-service.example"

    private val JSON = "application/json; charset=utf-8".toMediaType()
    private val WAV = "audio/wav".toMediaType()

    /** Session cookies persisted on disk so sign-in survives app restarts. */
    private val cookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            if (cookies.isEmpty()) return
            val merged = loadCookies().associateBy { it.name }.toMutableMap()
            for (c in cookies) {
                merged[c.name] = c
            }
            Prefs.cookies = merged.values.map { it.toString() }.toSet()
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            val now = System.currentTimeMillis()
            return loadCookies().filter { it.expiresAt > now && it.matches(url) }
        }
    }

    /** Shared, full-featured client — auth, usage, history, update checks. */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(cookieJar)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    private val client: OkHttpClient
        get() = httpClient

    val userAgent: String = "JaltadexVoice-Android/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE})"

    private fun loadCookies(): List<Cookie> {
        val url = BASE.toHttpUrlOrNull() ?: return emptyList()
        return Prefs.cookies.mapNotNull { line -> runCatching { Cookie.parse(url, line) }.getOrNull() }
    }

    private fun base(b: Request.Builder): Request.Builder =
        b.header("X-Requested-With", "XMLHttpRequest")
            .header("User-Agent", userAgent)

    /**
     * Sign-in URL for the site's /app-login page (PKCE), which bounces back
     * to audexumvoice://auth with a one-time exchange code.
     *
     * A fresh S256 PKCE pair is minted per attempt and the verifier parked in
     * Prefs; exchangeCode() attaches it.
     */
    fun buildAppLoginUrl(signup: Boolean = false): String {
        val verifier = newCodeVerifier()
        Prefs.pkceVerifier = verifier
        val challenge = s256Challenge(verifier)
        val redirect = java.net.URLEncoder.encode("audexumvoice://auth", "UTF-8")
        return "$BASE/app-login?redirect=$redirect&code_challenge=$challenge" +
            (if (signup) "&intent=signup" else "")
    }

    /** The site's email signup, with return-to-app wired in. */
    fun buildEmailSignupUrl(): String {
        val next = buildAppLoginUrl(signup = true).removePrefix(BASE)
        return "$BASE/signup?next=${java.net.URLEncoder.encode(next, "UTF-8")}&utm_source=app-android"
    }

    /** RFC 7636 §4.1: 32 random bytes, base64url-no-pad → 43 chars. */
    private fun newCodeVerifier(): String {
        val bytes = ByteArray(32)
        java.security.SecureRandom().nextBytes(bytes)
        return android.util.Base64.encodeToString(
            bytes,
            android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING,
        )
    }

    private fun s256Challenge(verifier: String): String {
        val digest = java.security.MessageDigest.getInstance("SHA-256")
            .digest(verifier.toByteArray(Charsets.US_ASCII))
        return android.util.Base64.encodeToString(
            digest,
            android.util.Base64.URL_SAFE or android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING,
        )
    }

    private fun parseUser(body: String): UserInfo {
        val j = JSONObject(body)
        return UserInfo(
            email = j.optString("email", ""),
            plan = j.optString("plan_tier", "free"),
            verified = j.optBoolean("email_verified", false),
        )
    }

    /** Sign in with email and password. On success the session cookie is
     *  kept by the jar and the credentials are stored for silent re-login
     *  if the server session ever lapses. */
    fun login(email: String, password: String): AuthResult {
        val body = JSONObject().put("email", email).put("password", password).toString()
        val req = base(
            Request.Builder()
                .url("$BASE/api/auth/login")
                .post(body.toRequestBody(JSON))
        ).build()
        return try {
            client.newCall(req).execute().use { resp ->
                val payload = resp.body?.string().orEmpty()
                if (resp.isSuccessful) {
                    val user = parseUser(payload)
                    // Store credentials for the one-shot silent re-login on 401.
                    Prefs.email = email
                    Prefs.password = password
                    Prefs.plan = user.plan
                    Prefs.verified = user.verified
                    Prefs.sessionExpired = false
                    AuthResult(user, null)
                } else {
                    val msg = when (resp.code) {
                        401 -> "Wrong email or password."
                        429 -> "Too many attempts. Try again in a few minutes."
                        else -> "Login failed (${resp.code})."
                    }
                    AuthResult(null, msg)
                }
            }
        } catch (e: Exception) {
            AuthResult(null, "Network error. Check your connection.")
        }
    }

    /**
     * Trade the one-time code from audexumvoice://auth for a session cookie,
     * then resolve the account from /api/auth/me.
     */
    fun exchangeCode(code: String): AuthResult {
        // Attach the PKCE verifier minted when the login URL was built, and
        // clear it so it is used only once.
        val body = JSONObject().put("code", code).apply {
            Prefs.pkceVerifier?.let { put("code_verifier", it) }
        }.also { Prefs.pkceVerifier = null }.toString()
        val req = Request.Builder()
            .url("$BASE/api/auth/app-exchange")
            .header("X-Requested-With", "XMLHttpRequest")
            .header("User-Agent", userAgent)
            .post(body.toRequestBody(JSON))
            .build()
        return try {
            client.newCall(req).execute().use { resp ->
                val payload = resp.body?.string().orEmpty()
                if (resp.isSuccessful) {
                    val email = runCatching { JSONObject(payload).optString("email", "") }
                        .getOrDefault("")
                    if (email.isNotBlank()) Prefs.email = email
                    // No password is stored for app logins.
                    Prefs.password = null
                    Prefs.sessionExpired = false
                    // Best-effort enrichment (plan/verified); falls back to cached values.
                    val me = me().user
                    if (me != null) AuthResult(me, null)
                    else AuthResult(UserInfo(Prefs.email ?: email, Prefs.plan, Prefs.verified), null)
                } else when {
                    resp.code == 400 || resp.code == 401 ->
                        AuthResult(null, "That sign-in link expired. Please try again.")
                    resp.code == 429 ->
                        AuthResult(null, "Too many attempts. Try again in a few minutes.")
                    else -> AuthResult(null, "Sign-in failed (${resp.code}).")
                }
            }
        } catch (e: Exception) {
            AuthResult(null, "Network error. Check your connection.")
        }
    }

    /** Re-validate the stored cookies and refresh the plan cache. */
    fun me(): AuthResult {
        val req = base(Request.Builder().url("$BASE/api/auth/me").get()).build()
        return try {
            client.newCall(req).execute().use { resp ->
                val payload = resp.body?.string().orEmpty()
                if (resp.isSuccessful) {
                    val user = parseUser(payload)
                    Prefs.plan = user.plan
                    Prefs.verified = user.verified
                    AuthResult(user, null)
                } else {
                    AuthResult(null, "unauthorized")
                }
            }
        } catch (e: Exception) {
            AuthResult(null, "network")
        }
    }

    data class AuthResult(val user: UserInfo?, val error: String?)

    data class UserInfo(
        val email: String,
        val plan: String,
        val verified: Boolean,
    )

    /** The release manifest at /android/latest.json. */
    data class Release(
        val versionCode: Int,
        val versionName: String,
        val url: String,
        val notes: String,
        val sha256: String?,
    )

    /** Fetch the release manifest. Returns null on a non-2xx response, an
     *  incomplete manifest, or any network/parse failure — update checks
     *  must never error loudly. */
    fun latestRelease(): Release? {
        val req = Request.Builder().url("$BASE/android/latest.json").get().build()
        return try {
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return null
                val body = resp.body?.string() ?: return null
                val j = JSONObject(body)
                val code = j.optInt("versionCode", 0)
                val url = j.optString("url", "")
                if (code <= 0 || url.isEmpty()) return null
                Release(
                    versionCode = code,
                    versionName = j.optString("versionName", ""),
                    url = if (url.startsWith("http")) url else "$BASE$url",
                    notes = j.optString("notes", ""),
                    sha256 = j.optString("sha256", "").takeIf { it.isNotEmpty() },
                )
            }
        } catch (e: Exception) {
            null
        }
    }

    /** One silent re-login attempt using stored credentials. Called only on a
     *  401 to recover from a lapsed server session — never proactively. */
    private fun trySilentRelogin(): Boolean {
        val email = Prefs.email ?: return false
        val password = Prefs.password ?: return false
        val result = login(email, password)
        return result.user != null
    }

    // ---- Transcription ----------------------------------------------------

    sealed class Transcription {
        data class Ok(
            val text: String,
            val rawText: String?,
            val durationS: Double,
            /** The server's resolved refine mode; null when the server
             *  didn't send it. */
            val mode: String? = null,
        ) : Transcription()

        /** Failure with one human-readable line; retryable for network
         *  errors and 5xx responses. */
        data class Failed(val message: String, val retryable: Boolean = false) : Transcription()

        /** 402 — monthly minutes exhausted. */
        data class Quota(val limitMinutes: Int) : Transcription()

        /** 401 after the one silent re-auth failed — sign in again. */
        object Unauthorized : Transcription()

        /** 403 email_not_verified. */
        object Unverified : Transcription()
    }

    fun transcribe(
        wav: ByteArray,
        clean: Boolean = false,
        mode: String = "clean",
        /** Optional vocabulary hint. Blank/null sends nothing. */
        vocabulary: String? = null,
        /** Optional language hints. Blank/null sends nothing. */
        languages: String? = null,
        /** One silent re-login + single re-POST on 401. */
        allowRetry: Boolean = true,
        /** Multipart file name and media type of the audio; the defaults
         *  describe WAV. Non-WAV uploads get a longer read timeout. */
        fileName: String = "audio.wav",
        mime: String = "audio/wav",
    ): Transcription {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("audio", fileName, wav.toRequestBody(if (mime == "audio/wav") WAV else mime.toMediaType()))
            .apply {
                if (clean) addFormDataPart("clean", "1")
                if (mode != "clean") addFormDataPart("mode", mode)
                if (!vocabulary.isNullOrBlank()) addFormDataPart("vocabulary", vocabulary)
                if (!languages.isNullOrBlank()) addFormDataPart("languages", languages)
            }
            .build()
        val req = base(
            Request.Builder()
                .url("$BASE/api/transcribe")
                .post(body)
        ).build()
        val call = if (mime == "audio/wav") client
                   else httpClient.newBuilder().readTimeout(180, TimeUnit.SECONDS).build()
        return try {
            call.newCall(req).execute().use { resp ->
                val payload = resp.body?.string().orEmpty()
                val detail = runCatching { JSONObject(payload).opt("detail") }.getOrNull()
                val detailCode = detail as? String ?: ""
                when {
                    resp.code in 200..299 -> {
                        val j = JSONObject(payload)
                        Transcription.Ok(
                            text = j.optString("text", ""),
                            rawText = if (j.has("raw_text")) j.optString("raw_text", "") else null,
                            durationS = j.optDouble("duration_s", 0.0),
                            mode = if (j.has("mode")) j.optString("mode", null) else null,
                        )
                    }
                    resp.code == 401 -> {
                        // One silent recovery: re-login off the stored
                        // credentials, then re-POST once (allowRetry=false).
                        if (allowRetry && trySilentRelogin()) {
                            transcribe(wav, clean, mode, vocabulary, languages, false, fileName, mime)
                        } else Transcription.Unauthorized
                    }
                    resp.code == 403 ->
                        if (detailCode == "email_not_verified" ||
                            payload.contains("verif", ignoreCase = true)
                        ) Transcription.Unverified
                        else Transcription.Failed("Not allowed.")
                    resp.code == 402 -> Transcription.Quota(
                        (detail as? JSONObject)?.optInt("limit_minutes", 0) ?: 0
                    )
                    // 400: map the detail code to a readable sentence.
                    resp.code == 400 -> Transcription.Failed(
                        when {
                            detailCode.contains("too_short") ->
                                "Too short — hold the mic a moment longer."
                            detailCode.contains("too_long") ->
                                "That clip is too long."
                            else -> "Couldn't read that audio."
                        }
                    )
                    resp.code == 411 -> Transcription.Failed("Upload error — please update the app.")
                    resp.code == 413 -> Transcription.Failed("That clip is too long.")
                    resp.code == 502 || resp.code == 503 || resp.code == 504 ->
                        Transcription.Failed("Server busy — tap Retry.", retryable = true)
                    else -> Transcription.Failed("Transcription failed (${resp.code}).")
                }
            }
        } catch (e: Exception) {
            Transcription.Failed("Network hiccup — tap Retry.", retryable = true)
        }
    }

    // ---- History + usage --------------------------------------------------

    data class HistoryItem(
        val id: Long,
        val text: String,
        val durationS: Double,
        val createdAt: String?,
    )

    fun history(limit: Int = 50, allowRetry: Boolean = true): List<HistoryItem>? {
        val req = base(
            Request.Builder()
                .url("$BASE/api/transcribe/history?limit=${limit.coerceIn(1, 200)}")
                .get()
        ).build()
        return try {
            client.newCall(req).execute().use { resp ->
                val payload = resp.body?.string().orEmpty()
                if (resp.isSuccessful) {
                    val arr = org.json.JSONArray(payload)
                    (0 until arr.length()).map { i ->
                        val j = arr.getJSONObject(i)
                        HistoryItem(
                            id = j.optLong("id"),
                            text = j.optString("text", ""),
                            durationS = j.optDouble("duration_s", 0.0),
                            createdAt = if (j.isNull("created_at")) null else j.optString("created_at"),
                        )
                    }
                } else if (resp.code == 401 && allowRetry) {
                    // Re-login off stored credentials, then reload ONCE
                    // (allowRetry guards loops).
                    if (trySilentRelogin()) history(limit, allowRetry = false) else null
                } else null
            }
        } catch (e: Exception) { null }
    }

    /** DELETE /api/transcribe/history/{id}. true = gone from the account
     *  (2xx or 404 — already absent is the same end state). */
    fun deleteHistoryItem(id: Long): Boolean = runCatching {
        val req = base(
            Request.Builder().url("$BASE/api/transcribe/history/$id").delete()
        ).build()
        client.newCall(req).execute().use { it.isSuccessful || it.code == 404 }
    }.getOrDefault(false)

    /** DELETE /api/transcribe/history — wipes the whole account history. */
    fun clearHistory(): Boolean = runCatching {
        val req = base(Request.Builder().url("$BASE/api/transcribe/history").delete()).build()
        client.newCall(req).execute().use { it.isSuccessful }
    }.getOrDefault(false)

    data class UsageInfo(
        val planTier: String,
        val monthlyGrant: Long,
        val monthlyUsed: Long,
        val monthlyRemaining: Long,
        val packCredits: Long,
    ) {
        val available: Long get() = monthlyRemaining + packCredits
    }

    fun usage(allowRetry: Boolean = true): UsageInfo? {
        val req = base(Request.Builder().url("$BASE/api/usage").get()).build()
        return try {
            client.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) {
                    val j = JSONObject(resp.body?.string().orEmpty())
                    UsageInfo(
                        planTier = j.optString("plan_tier", "free"),
                        monthlyGrant = j.optLong("monthly_grant", 0),
                        monthlyUsed = j.optLong("monthly_used", 0),
                        monthlyRemaining = j.optLong("monthly_remaining", 0),
                        packCredits = j.optLong("pack_credits", 0),
                    )
                } else if (resp.code == 401 && allowRetry) {
                    // Same contract as history(): re-login off stored
                    // credentials, reload ONCE. No creds/failed relogin = null.
                    if (trySilentRelogin()) usage(allowRetry = false) else null
                } else null
            }
        } catch (e: Exception) { null }
    }

    // ---- Voice studio (V3-first) -------------------------------------------

    data class Voice(
        val id: String,
        val name: String,
        val detail: String,
        val backend: String,        // "v3" | "supertonic"
        val paid: Boolean,          // v3 voices are paid; supertonic free
    )

    data class VoiceCatalog(val voices: List<Voice>, val languages: List<String>)

    /** Merged catalog: v3 voices first, then Supertonic. Null on any
     *  network or parse failure. */
    fun voices(): VoiceCatalog? {
        val req = Request.Builder().url("$BASE/api/voices")
            .header("User-Agent", userAgent).get().build()
        return try {
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return null
                val j = JSONObject(resp.body?.string() ?: return null)
                val merged = mutableListOf<Voice>()
                j.optJSONArray("v3")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val v = arr.getJSONObject(i)
                        val id = v.optString("id")
                        if (id.isNotEmpty()) merged += Voice(
                            id = id,
                            name = v.optString("name", id),
                            detail = v.optString("descriptor", ""),
                            backend = "v3",
                            paid = true,
                        )
                    }
                }
                j.optJSONArray("voices")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val id = arr.optString(i)
                        if (id.isNotEmpty()) merged += Voice(
                            id = id,
                            name = "${if (id.startsWith("F")) "Female" else "Male"} ${id.drop(1)}",
                            detail = "Studio · 31 languages",
                            backend = "supertonic",
                            paid = false,
                        )
                    }
                }
                val langs = mutableListOf<String>()
                j.optJSONArray("languages")?.let { arr ->
                    for (i in 0 until arr.length()) langs += arr.optString(i)
                }
                VoiceCatalog(merged, langs.filter { it.length == 2 })
            }
        } catch (e: Exception) {
            null
        }
    }

    sealed class Speech {
        data class Ok(val audio: ByteArray, val mime: String) : Speech()
        data class NeedsUpgrade(val message: String) : Speech()   // 402 feature_gated
        data class OutOfCredits(val message: String) : Speech()   // 402, not feature_gated
        object Unauthorized : Speech()
        data class Failed(val message: String, val retryable: Boolean = false) : Speech()
    }

    /** Text-to-speech. [voice] null = server default. Failures are classified
     *  so callers can offer upgrade guidance instead of a raw error. */
    fun synthesize(
        text: String,
        voice: Voice?,
        lang: String,
        speed: Float,
        allowRetry: Boolean = true,
    ): Speech {
        val body = JSONObject()
            .put("text", text)
            .put("format", "mp3")
            .put("speed", speed.toDouble())
        if (voice != null) {
            body.put("voice", voice.id).put("backend", voice.backend)
            // Only Supertonic takes the studio language; other backends get "en".
            body.put("lang", if (voice.backend == "supertonic") lang else "en")
        }
        val req = base(Request.Builder().url("$BASE/api/synthesize"))
            .post(body.toString().toRequestBody(JSON))
            .build()
        // Longer read timeout for synthesis.
        return try {
            httpClient.newBuilder().readTimeout(120, TimeUnit.SECONDS).build()
                .newCall(req).execute().use { resp ->
                    if (resp.isSuccessful) {
                        val bytes = resp.body?.bytes()
                            ?: return Speech.Failed("Empty response — try again.", retryable = true)
                        Speech.Ok(bytes, resp.header("Content-Type") ?: "audio/mpeg")
                    } else {
                        val payload = resp.body?.string().orEmpty()
                        val detail = runCatching { JSONObject(payload).opt("detail") }.getOrNull()
                        val msg = (detail as? JSONObject)?.optString("message")?.takeIf { it.isNotBlank() }
                            ?: (detail as? String)
                        when (resp.code) {
                            401 -> if (allowRetry && trySilentRelogin())
                                synthesize(text, voice, lang, speed, allowRetry = false)
                            else Speech.Unauthorized
                            402 -> {
                                val gated = (detail as? JSONObject)?.optString("error") == "feature_gated"
                                if (gated) Speech.NeedsUpgrade(msg ?: "This voice needs a paid plan.")
                                else Speech.OutOfCredits(msg ?: "You're out of credits for this month.")
                            }
                            429 -> Speech.Failed("Too many requests — wait a few seconds.", retryable = true)
                            502, 503, 504 -> Speech.Failed("Server busy — try again.", retryable = true)
                            else -> Speech.Failed(msg ?: "Couldn't generate audio (${resp.code}).")
                        }
                    }
                }
        } catch (e: Exception) {
            Speech.Failed("Network hiccup — try again.", retryable = true)
        }
    }

    /** Sign out: revoke server-side and forget locally. */
    fun logout() {
        runCatching {
            val req = base(
                Request.Builder().url("$BASE/api/auth/logout")
                    .post(ByteArray(0).toRequestBody(null))
            ).build()
            client.newCall(req).execute().close()
        }
        Prefs.clearAccount()
    }
}
