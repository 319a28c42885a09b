/*
 * Keeps the app's persisted settings, account fields, calibration points and local dictation
 * counters in one SharedPreferences store. Each property reads the store on every access and
 * writes through an asynchronous apply(). init must run before any property is used, because every
 * accessor goes through the lateinit sp and fails until it is set. Several setters clamp or
 * normalize values before writing. A few values, such as the vocabulary JSON, the language list
 * and the word estimates, are derived from stored data on demand.
 */
package com.jaltadex.voicemic

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import org.json.JSONArray

object Prefs {
    private const val FILE = "jaltadex_secure"
    private const val FILE_PLAIN = "jaltadex_plain"
    /**
     * Set once by init to either the encrypted file or the plain file. A value written under one
     * file is not visible through the other.
     */
    private lateinit var sp: SharedPreferences

    /**
     * Synchronized so that concurrent first calls build the key and store only once; the
     * isInitialized check makes every later call a no-op. The application context is used so the
     * store never holds a shorter-lived context.
     */
    @Synchronized
    fun init(context: Context) {
        if (::sp.isInitialized) return
        val app = context.applicationContext
        // Any Throwable raised while building the master key or the encrypted store routes to the
        // plain file, and the caught value is discarded.
        sp = try {
            val key = MasterKey.Builder(app)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                app, FILE, key,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (_: Throwable) {
            // Encrypted prefs unavailable — fall back to plain prefs rather than crash.
            app.getSharedPreferences(FILE_PLAIN, Context.MODE_PRIVATE)
        }
    }

    /**
     * These keys, together with K_PASSWORD, are the ones clearAccount removes as a group.
     */
    private const val K_COOKIES = "cookies"
    private const val K_EMAIL = "email"
    private const val K_PLAN = "plan"
    private const val K_VERIFIED = "verified"

    // session cookies
    var cookies: Set<String>
        get() = sp.getStringSet(K_COOKIES, emptySet()) ?: emptySet()
        set(v) { sp.edit().putStringSet(K_COOKIES, v).apply() }

    var email: String?
        get() = sp.getString(K_EMAIL, null)
        set(v) { sp.edit().putString(K_EMAIL, v).apply() }

    private const val K_PASSWORD = "password"

    /**
     * Removed by clearAccount together with cookies, email, plan and verified.
     */
    var password: String?
        get() = sp.getString(K_PASSWORD, null)
        set(v) { sp.edit().putString(K_PASSWORD, v).apply() }

    // bubble position
    private const val K_CALIB_X = "calib_x"
    /**
     * calibX and calibY default to 0f, so an unset position cannot be told apart from a stored
     * zero. The per-orientation functions below use NaN to mark "unset" instead.
     */
    private const val K_CALIB_Y = "calib_y"

    private const val K_CALIBRATED = "calibrated"

    var calibX: Float
        get() = sp.getFloat(K_CALIB_X, 0f)
        set(v) { sp.edit().putFloat(K_CALIB_X, v).apply() }
    var calibY: Float
        get() = sp.getFloat(K_CALIB_Y, 0f)
        set(v) { sp.edit().putFloat(K_CALIB_Y, v).apply() }
    /**
     * setCalib sets this to true for any orientation and resetCalibration sets it to false. It
     * therefore reports whether some orientation was calibrated, not which one.
     */
    var calibrated: Boolean
        get() = sp.getBoolean(K_CALIBRATED, false)
        set(v) { sp.edit().putBoolean(K_CALIBRATED, v).apply() }

    // ── Per-orientation calibration ────────────────────────────────
    // Keyed by orientation value so landscape and portrait positions
    // don't overwrite each other; NaN means not calibrated.
    fun calibXFor(orient: Int): Float = sp.getFloat("calib_ax_$orient", Float.NaN)
    /**
     * Each orientation gets its own key. For example, orient 2 reads calib_ay_2.
     */
    fun calibYFor(orient: Int): Float = sp.getFloat("calib_ay_$orient", Float.NaN)
    /**
     * Only the x key is tested. setCalib always writes x and y in the same edit, so a stored x
     * implies a stored y.
     */
    fun isCalibrated(orient: Int): Boolean = !calibXFor(orient).isNaN()
    /**
     * For example, setCalib(1, 120f, 340f) writes calib_ax_1=120, calib_ay_1=340 and
     * calibrated=true in a single apply.
     */
    fun setCalib(orient: Int, x: Float, y: Float) {
        sp.edit().putFloat("calib_ax_$orient", x).putFloat("calib_ay_$orient", y)
            .putBoolean(K_CALIBRATED, true).apply()
    }
    /**
     * Removes per-orientation keys only for orientation values 1 and 2, plus the calib_x_/calib_y_
     * variants for 1 and 2 and the single-position pair, then sets calibrated to false.
     */
    fun resetCalibration() {
        sp.edit()
            .remove("calib_ax_1").remove("calib_ay_1")
            .remove("calib_ax_2").remove("calib_ay_2")
            .remove("calib_x_1").remove("calib_y_1")
            .remove("calib_x_2").remove("calib_y_2")
            .remove(K_CALIB_X).remove(K_CALIB_Y).putBoolean(K_CALIBRATED, false).apply()
    }

    private const val K_ENABLED = "enabled"
    var enabled: Boolean
        get() = sp.getBoolean(K_ENABLED, false)
        set(v) { sp.edit().putBoolean(K_ENABLED, v).apply() }

    /**
     * Falls back to "free" when the key is unset. After clearAccount removes it, the plan reads as
     * "free" again.
     */
    var plan: String
        get() = sp.getString(K_PLAN, "free") ?: "free"
        set(v) { sp.edit().putString(K_PLAN, v).apply() }

    var verified: Boolean
        get() = sp.getBoolean(K_VERIFIED, false)
        set(v) { sp.edit().putBoolean(K_VERIFIED, v).apply() }

    private const val K_BUBBLE_SCALE = "bubble_scale"
    private const val K_BUBBLE_OPACITY = "bubble_opacity"

    // cosmetic + behavior settings
    var bubbleScale: Float
        get() = sp.getFloat(K_BUBBLE_SCALE, 1f)
        set(v) { sp.edit().putFloat(K_BUBBLE_SCALE, v.coerceIn(0.7f, 1.15f)).apply() }
    /**
     * As with bubbleScale, the clamp applies only on write. Setting 0.1f stores 0.2f, while the
     * getter returns whatever the file holds.
     */
    var bubbleOpacity: Float
        get() = sp.getFloat(K_BUBBLE_OPACITY, 1f)
        set(v) { sp.edit().putFloat(K_BUBBLE_OPACITY, v.coerceIn(0.2f, 1f)).apply() }
    private const val K_IDLE_SHRINK = "idle_shrink_enabled"
    private const val K_STREAMING = "streaming_enabled"

    var idleShrinkEnabled: Boolean
        get() = sp.getBoolean(K_IDLE_SHRINK, true)
        set(v) { sp.edit().putBoolean(K_IDLE_SHRINK, v).apply() }
    var streamingEnabled: Boolean
        get() = sp.getBoolean(K_STREAMING, false)
        set(v) { sp.edit().putBoolean(K_STREAMING, v).apply() }

    // Cleanup of the final transcript. Defaults ON.
    private const val K_CLEANUP = "cleanup_enabled"
    /**
     * Besides its own meaning, this flag decides transformMode's fallback, but only while no mode
     * has been stored.
     */
    var cleanupEnabled: Boolean
        get() = sp.getBoolean(K_CLEANUP, true)
        set(v) { sp.edit().putBoolean(K_CLEANUP, v).apply() }

    // Transform mode for the transcript. One of: off | clean | email
    // | professional | bullets | concise. When unset it follows
    // cleanupEnabled ("clean" if on, "off" if off); unknown values are
    // stored as "clean".
    private const val K_TRANSFORM_MODE = "transform_mode"
    /**
     * transformMode's setter checks membership in this list. Comparison is exact and
     * case-sensitive.
     */
    val transformModes = listOf("off", "clean", "email", "professional", "bullets", "concise")
    /**
     * For example, setting "Email" is not in the list and stores "clean". Once any mode has been
     * written, cleanupEnabled no longer affects this getter.
     */
    var transformMode: String
        get() = sp.getString(K_TRANSFORM_MODE, null)
            ?: (if (cleanupEnabled) "clean" else "off")
        set(v) { sp.edit().putString(K_TRANSFORM_MODE, if (v in transformModes) v else "clean").apply() }

    // ── Custom vocabulary (domain glossary) ───────────────────────────────
    // Stored ONE TERM PER LINE (joined with "\n") so any punctuation — commas,
    // quotes, accents — inside a term survives untouched.
    // `vocabulary` (List) and `vocabularyRaw` (the raw text) each split/join
    // that line format; `vocabularyParam()` is null when the list is empty.
    const val VOCAB_MAX_TERMS = 50
    /**
     * Both limits are enforced only by vocabulary's setter. Text written directly through
     * vocabularyRaw is stored unchanged, so the getter can return more or longer terms.
     */
    const val VOCAB_MAX_TERM_LEN = 40

    private const val K_VOCABULARY = "vocabulary_terms"
    var vocabularyRaw: String
        get() = sp.getString(K_VOCABULARY, "") ?: ""
        set(v) { sp.edit().putString(K_VOCABULARY, v).apply() }

    /**
     * The getter trims each line and drops blank ones, but it neither deduplicates nor reapplies
     * the limits.
     */
    var vocabulary: List<String>
        get() = vocabularyRaw.split("\n").map { it.trim() }.filter { it.isNotEmpty() }
        set(v) {
            // Truncation runs before distinct, so two terms identical in their first 40 characters
            // collapse into one. The 50-term cap counts unique terms. For example, ["  ab ", "ab",
            // ""] stores just "ab".
            vocabularyRaw = v
                .map { it.trim().take(VOCAB_MAX_TERM_LEN) }
                .filter { it.isNotEmpty() }
                .distinct()
                .take(VOCAB_MAX_TERMS)
                .joinToString("\n")
        }

    /**
     * JSON array string of the vocabulary terms, or null when the list is
     * empty. Built with org.json so any characters in a term are escaped
     * correctly rather than string-mangled.
     */
    fun vocabularyParam(): String? {
        // Read once, so the emptiness check and the array use the same snapshot of the stored
        // text.
        val v = vocabulary
        if (v.isEmpty()) return null
        // For example, the terms a and b"c become ["a","b\"c"].
        return JSONArray(v).toString()
    }

    // multi-lang: comma-separated language codes; empty = none selected
    private const val K_LANGS = "selected_languages"
    /**
     * The getter splits on commas and trims each piece, so a code must not contain a comma. The
     * setter joins the codes without trimming.
     */
    var selectedLanguages: Set<String>
        get() = (sp.getString(K_LANGS, "") ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        set(v) { sp.edit().putString(K_LANGS, v.joinToString(",")).apply() }

    /** Selected codes that are known languages → comma list, else null. */
    fun languagesParam(): String? {
        val picked = selectedLanguages
        if (picked.isEmpty()) return null
        // The output follows the order of Languages.all, not the stored set, and drops stored
        // codes absent from it. If every stored code is unknown, the result is null.
        val codes = Languages.all.filter { it.code in picked }.map { it.code }
        return if (codes.isNotEmpty()) codes.joinToString(",") else null
    }

    // ── Stats (local-only dictation counters) ──────────────────────────────
    private const val K_STAT_CHARS = "stat_chars"
    private const val K_STAT_COUNT = "stat_count"
    /**
     * Kept separately from the counters, so resetting it does not change the stats.
     */
    private const val K_FIRST_WIN = "first_dictation_celebrated"

    var totalCharsDictated: Long
        get() = sp.getLong(K_STAT_CHARS, 0L)
        /**
         * Private setters mean only recordDictation changes the two counters.
         */
        private set(v) { sp.edit().putLong(K_STAT_CHARS, v).apply() }

    var totalDictations: Int
        get() = sp.getInt(K_STAT_COUNT, 0)
        private set(v) { sp.edit().putInt(K_STAT_COUNT, v).apply() }

    var firstDictationCelebrated: Boolean
        get() = sp.getBoolean(K_FIRST_WIN, false)
        set(v) { sp.edit().putBoolean(K_FIRST_WIN, v).apply() }

    /** Add a successful dictation. Returns true if this was the FIRST one ever. */
    fun recordDictation(chars: Int): Boolean {
        // Taken before the increment. The result is true exactly when no dictation had been
        // counted before this call.
        val first = totalDictations == 0
        // Negative input adds nothing. For example, recordDictation(-3) adds 0 characters but
        // still counts one dictation.
        totalCharsDictated += chars.coerceAtLeast(0)
        totalDictations += 1
        return first
    }

    /** ~5 chars per word. */
    val wordsDictated: Long get() = totalCharsDictated / 5
    /** Rough estimate: 1/35 minus 1/150 of a minute saved per word dictated. */
    val minutesSaved: Int get() = (wordsDictated * 0.021904761904761903).toInt()

    // ── Settings ───────────────────────────────────────────────────────────
    // default ON
    private const val K_HAPTICS = "haptics_enabled"
    var hapticsEnabled: Boolean
        get() = sp.getBoolean(K_HAPTICS, true)
        set(v) { sp.edit().putBoolean(K_HAPTICS, v).apply() }

    private const val K_AI_SUMMARIZATION = "ai_summarization_enabled"
    var aiSummarizationEnabled: Boolean
        get() = sp.getBoolean(K_AI_SUMMARIZATION, false) // default OFF
        set(v) { sp.edit().putBoolean(K_AI_SUMMARIZATION, v).apply() }

    private const val K_PKCE_VERIFIER = "pkce_verifier"
    /**
     * Setting null removes the key, so the getter returns null again rather than an empty string.
     */
    var pkceVerifier: String?
        get() = sp.getString(K_PKCE_VERIFIER, null)
        set(v) {
            val editor = sp.edit()
            if (v == null) editor.remove(K_PKCE_VERIFIER) else editor.putString(K_PKCE_VERIFIER, v)
            editor.apply()
        }

    // ── Undo ──────────────────────────────────────────────────────────────
    private const val K_UNDO_ENABLED = "undo_enabled"
    var undoEnabled: Boolean
        get() = sp.getBoolean(K_UNDO_ENABLED, true) // default ON
        set(v) { sp.edit().putBoolean(K_UNDO_ENABLED, v).apply() }

    // ── Clipboard copy on insert ──────────────────────────────────────────
    private const val K_CLIPBOARD_COPY_ENABLED = "clipboard_copy_enabled"
    var clipboardCopyEnabled: Boolean
        get() = sp.getBoolean(K_CLIPBOARD_COPY_ENABLED, true) // default ON
        set(v) { sp.edit().putBoolean(K_CLIPBOARD_COPY_ENABLED, v).apply() }

    // ── Update checks ─────────────────────────────────────────────────────
    private const val K_UPDATE_CHECKS_ENABLED = "update_checks_enabled"
    var updateChecksEnabled: Boolean
        get() = sp.getBoolean(K_UPDATE_CHECKS_ENABLED, true) // default ON
        set(v) { sp.edit().putBoolean(K_UPDATE_CHECKS_ENABLED, v).apply() }

    // ── Accessibility-service disclosure ────────────────────────────────
    // Whether the user has accepted the in-app accessibility disclosure.
    private const val K_A11Y_DISCLOSURE_ACCEPTED = "a11y_disclosure_accepted"
    var a11yDisclosureAccepted: Boolean
        get() = sp.getBoolean(K_A11Y_DISCLOSURE_ACCEPTED, false)
        set(v) { sp.edit().putBoolean(K_A11Y_DISCLOSURE_ACCEPTED, v).apply() }

    // ── Extension toggles ─────────────────────────────────────────────────
    private const val K_HAPTIC_STRENGTH = "haptic_strength"
    private const val K_BUBBLE_SIDE = "bubble_side"
    private const val K_IDLE_SHRINK_SCALE = "idle_shrink_scale"

    /**
     * Stored without validation, so any string round-trips unchanged; the same holds for
     * bubbleSide.
     */
    var hapticStrength: String
        get() = sp.getString(K_HAPTIC_STRENGTH, "normal") ?: "normal"
        set(v) { sp.edit().putString(K_HAPTIC_STRENGTH, v).apply() }

    var bubbleSide: String
        get() = sp.getString(K_BUBBLE_SIDE, "right") ?: "right"
        set(v) { sp.edit().putString(K_BUBBLE_SIDE, v).apply() }

    /**
     * Write-side clamp. The default 0.85f lies inside 0.6..0.95, and setting 0.5f stores 0.6f.
     */
    var idleShrinkScale: Float
        get() = sp.getFloat(K_IDLE_SHRINK_SCALE, 0.85f)
        set(v) { sp.edit().putFloat(K_IDLE_SHRINK_SCALE, v.coerceIn(0.6f, 0.95f)).apply() }

    // Streaming chunk length in seconds, clamped to 2..8.
    private const val K_STREAM_CHUNK_SECONDS = "stream_chunk_seconds"
    /**
     * Default 4 lies inside the clamp. Setting 10 stores 8 and setting 0 stores 2.
     */
    var streamChunkSeconds: Int
        get() = sp.getInt(K_STREAM_CHUNK_SECONDS, 4)
        set(v) { sp.edit().putInt(K_STREAM_CHUNK_SECONDS, v.coerceIn(2, 8)).apply() }

    private const val K_WAVEFORM_SENSITIVITY = "waveform_sensitivity"
    /**
     * Clamped to 0.5..1.6 on write. The default 1.0f is returned until a value is stored.
     */
    var waveformSensitivity: Float
        get() = sp.getFloat(K_WAVEFORM_SENSITIVITY, 1.0f)
        set(v) { sp.edit().putFloat(K_WAVEFORM_SENSITIVITY, v.coerceIn(0.5f, 1.6f)).apply() }

    // Animation speed factor.
    private const val K_ANIM_SPEED = "anim_speed"
    /**
     * Uses the same write-side clamp pattern, with a range of 0.6..1.6.
     */
    var animSpeed: Float
        get() = sp.getFloat(K_ANIM_SPEED, 1.0f)
        set(v) { sp.edit().putFloat(K_ANIM_SPEED, v.coerceIn(0.6f, 1.6f)).apply() }

    // Whether the battery-optimization hint has been shown.
    private const val K_BATTERY_HINT_SHOWN = "battery_hint_shown"
    var batteryHintShown: Boolean
        get() = sp.getBoolean(K_BATTERY_HINT_SHOWN, false)
        set(v) { sp.edit().putBoolean(K_BATTERY_HINT_SHOWN, v).apply() }

    private const val K_ONBOARDING_DONE = "onboarding_completed"
    private const val K_LAST_AUTH_ERROR = "last_auth_error"
    var onboardingCompleted: Boolean
        get() = sp.getBoolean(K_ONBOARDING_DONE, false)
        set(v) { sp.edit().putBoolean(K_ONBOARDING_DONE, v).apply() }

    /**
     * Passing null to putString removes the key, so the getter returns null afterwards.
     */
    var lastAuthError: String?
        get() = sp.getString(K_LAST_AUTH_ERROR, null)
        set(v) { sp.edit().putString(K_LAST_AUTH_ERROR, v).apply() }

    // Set when the session has expired.
    var sessionExpired: Boolean
        get() = sp.getBoolean("session_expired", false)
        set(v) { sp.edit().putBoolean("session_expired", v).apply() }

    /**
     * Returns the stored message and clears it. A second call returns null until another error is
     * written.
     */
    fun consumeLastAuthError(): String? =
        lastAuthError.also { if (it != null) lastAuthError = null }

    // ── Anonymous analytics ─────────────────────────────────────────────
    var anonId: String?
        get() = sp.getString("anon_id", null)
        set(v) { sp.edit().putString("anon_id", v).apply() }

    // Default ON.
    var analyticsEnabled: Boolean
        get() = sp.getBoolean("analytics_enabled", true)
        set(v) { sp.edit().putBoolean("analytics_enabled", v).apply() }

    // Day of the first/most-recent open.
    var firstOpenDay: String?
        get() = sp.getString("first_open_day", null)
        set(v) { sp.edit().putString("first_open_day", v).apply() }
    /**
     * Stored as given. The day format is whatever callers pass in, and nothing here compares or
     * parses it.
     */
    var lastOpenDay: String?
        get() = sp.getString("last_open_day", null)
        set(v) { sp.edit().putString("last_open_day", v).apply() }

    // ── TTS engine config ───────────────────────────────────────────────
    var ttsVoice: String
        get() = sp.getString("tts_voice", "") ?: ""
        set(v) { sp.edit().putString("tts_voice", v).apply() }
    /**
     * Falls back to "en" when unset, while ttsVoice falls back to an empty string.
     */
    var ttsLang: String
        get() = sp.getString("tts_lang", "en") ?: "en"
        set(v) { sp.edit().putString("tts_lang", v).apply() }
    /**
     * Clamped to 0.5..2 on write. For example, 3f is stored as 2f.
     */
    var ttsSpeed: Float
        get() = sp.getFloat("tts_speed", 1f)
        set(v) { sp.edit().putFloat("tts_speed", v.coerceIn(0.5f, 2f)).apply() }

    // ── Funnel-event-only state (no user-facing feature) ───────────────
    var triedInApp: Boolean
        get() = sp.getBoolean("tried_in_app", false)
        set(v) { sp.edit().putBoolean("tried_in_app", v).apply() }
    var listenedOnce: Boolean
        get() = sp.getBoolean("listened_once", false)
        set(v) { sp.edit().putBoolean("listened_once", v).apply() }

    /**
     * A session counts as logged in when the cookie set is non-empty or an email is stored. A
     * stored password alone does not count.
     */
    fun isLoggedIn(): Boolean = cookies.isNotEmpty() || email != null
    /**
     * Leaves sessionExpired, lastAuthError, pkceVerifier, the stats and all settings in place.
     * After this call, plan reads "free" and verified reads false through their getter defaults.
     */
    fun clearAccount() {
        sp.edit().remove(K_COOKIES).remove(K_EMAIL).remove(K_PASSWORD)
            .remove(K_PLAN).remove(K_VERIFIED).apply()
    }
}
