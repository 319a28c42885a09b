/*
 * Handles content other apps send in. Shared or selected text is handed to MainActivity and this
 * screen closes at once. A shared audio file is read into memory on a background thread and sent
 * to JaltadexApi.transcribe, and the outcome is shown here. onCreate picks the path. The binding b
 * is only inflated on the audio path, so the view helpers must run after that point. The
 * transcript is stored in result, which copy and shareResult read.
 */
package com.jaltadex.voicemic

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.jaltadex.voicemic.databinding.ActivityShareBinding
import java.io.ByteArrayOutputStream

/**
 * Receives text or audio a user shares or "select"s from another app. Text is
 * forwarded to MainActivity and this screen closes; audio is transcribed here.
 */
class ShareActivity : AppCompatActivity() {

    /**
     * Only assigned on the audio path; the text path returns before this is set.
     */
    private lateinit var b: ActivityShareBinding
    // The transcript, once ready — kept for Copy / Share.
    private var result: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs first because the sign-in check and transcribe below read Prefs values.
        Prefs.init(this)
        // Text share/select: forward it to MainActivity and vanish.
        sharedText(intent)?.let { text ->
            // ACTION_PROCESS_TEXT is a "select → ..." flow; ACTION_SEND is a share.
            Analytics.track("share_in", mapOf(
                "kind" to if (intent.action == Intent.ACTION_PROCESS_TEXT) "select" else "text",
            ))
            // NEW_TASK lets MainActivity launch into its own task. CLEAR_TOP removes any
            // activities stacked above an existing MainActivity instance.
            startActivity(
                Intent(this, MainActivity::class.java)
                    .putExtra(MainActivity.EXTRA_LISTEN_TEXT, text)
                    .putExtra("from", if (intent.action == Intent.ACTION_PROCESS_TEXT) "select" else "share")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            )
            // Returning here keeps the layout from ever being inflated for a text share.
            finish()
            return
        }
        // Otherwise it's an AUDIO share: transcribe the file in-app.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        b = ActivityShareBinding.inflate(layoutInflater)
        setContentView(b.root)
        ViewCompat.setOnApplyWindowInsetsListener(b.root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pads top and bottom by the system-bar height plus 16 pixels, since the window draws
            // edge to edge. Left and right padding are left unchanged.
            v.setPadding(v.paddingLeft, bars.top + 16, v.paddingRight, bars.bottom + 16)
            insets
        }
        b.btnClose.setOnClickListener { finish() }
        b.btnCopy.setOnClickListener { copy() }
        b.btnShare.setOnClickListener { shareResult() }

        val uri = sharedAudio(intent)
        // Null for any non-SEND action, or for a SEND that carries no EXTRA_STREAM. That includes
        // a text share that became null after trimming.
        if (uri == null) {
            showError("Nothing to transcribe — share an audio file or some text.")
            return
        }
        // Only the kind and the shared mime type are sent; the filename itself is never sent.
        Analytics.track("share_in", mapOf(
            "kind" to "audio",
            "mime" to (intent.type ?: ""),
        ))
        // Checked before any file reading, so no bytes are loaded when signed out.
        if (!Setup.signedIn()) {
            showError("Sign in to transcribe audio. It uses your account's dictation minutes.")
            b.btnAction.visibility = View.VISIBLE
            b.btnAction.text = "Sign in"
            b.btnAction.setOnClickListener {
                Nav.openSignIn(
                    this,
                    Prefs.email == null && !Prefs.sessionExpired,
                    "share_audio",
                )
                finish()
            }
            return
        }
        transcribe(uri)
    }

    private fun sharedText(i: Intent): String? {
        val text = when (i.action) {
            Intent.ACTION_PROCESS_TEXT -> i.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)
            Intent.ACTION_SEND ->
                if (i.type?.startsWith("text/") == true) i.getCharSequenceExtra(Intent.EXTRA_TEXT) else null
            else -> null
        }
        return text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
    }

    /** The audio Uri riding an ACTION_SEND share, if any. */
    private fun sharedAudio(i: Intent): Uri? {
        if (i.action != Intent.ACTION_SEND) return null
        // API 33 and above use the typed getParcelableExtra overload; older versions fall back to
        // the deprecated untyped one.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            i.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            i.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        }
    }

    private fun transcribe(uri: Uri) {
        // Falls back to "audio" when the provider gives no display name. The same name is sent as
        // fileName.
        val name = displayName(uri) ?: "audio"
        b.fileName.text = name.uppercase()
        // Tries the resolver's type first, then the intent's declared type, then a generic binary
        // type.
        val mime = contentResolver.getType(uri) ?: intent.type ?: "application/octet-stream"
        val startedAt = System.currentTimeMillis()
        // Network and file work run on this thread, and every UI change is posted back through
        // runOnUiThread.
        Thread {
            // Read at most MAX_BYTES; anything larger (or unreadable) yields null.
            val bytes = runCatching {
                contentResolver.openInputStream(uri)?.use { input ->
                    val out = ByteArrayOutputStream()
                    val buf = ByteArray(64 * 1024)
                    var total = 0L
                    while (true) {
                        val n = input.read(buf)
                        if (n < 0) break
                        total += n
                        // The total is checked before writing, so the buffer never exceeds
                        // MAX_BYTES. For example, a file of exactly 26,214,400 bytes fills 400
                        // full chunks and is accepted, while one more byte breaks out and gives
                        // null.
                        if (total > MAX_BYTES) break
                        out.write(buf, 0, n)
                    }
                    if (total > MAX_BYTES) null else out.toByteArray()
                }
            }.getOrNull() ?: run {
                runOnUiThread { showError("That file is too big or can't be read. The limit is 25 MB and 10 minutes.") }
                return@Thread
            }
            // Mode "off" sends false plus "clean"; any other mode sends true plus that mode. A
            // mime type that is not audio/ or video/ is sent as application/octet-stream.
            val r = JaltadexApi.transcribe(
                bytes,
                Prefs.transformMode != "off",
                if (Prefs.transformMode == "off") "clean" else Prefs.transformMode,
                Prefs.vocabularyParam(),
                Prefs.languagesParam(),
                fileName = name,
                mime = mime.takeIf { it.startsWith("audio/") || it.startsWith("video/") }
                    ?: "application/octet-stream",
            )
            runOnUiThread {
                // The activity may have been closed while the request ran, so the result is
                // dropped.
                if (isFinishing) return@runOnUiThread
                when (r) {
                    is JaltadexApi.Transcription.Ok -> {
                        // Funnel: only duration + latency — no text, no file.
                        Analytics.track("share_audio_done", mapOf(
                            "secs" to r.durationS.toInt(),
                            "ms" to (System.currentTimeMillis() - startedAt),
                        ))
                        // A blank transcript still records the done event, but is shown as an
                        // error and leaves result unset.
                        if (r.text.isBlank()) showError("No speech found in that file.")
                        else showResult(r.text)
                    }
                    is JaltadexApi.Transcription.Unauthorized ->
                        showError("You were signed out. Open Jaltadex and sign in again.")
                    is JaltadexApi.Transcription.Unverified ->
                        showError("Verify your email first — check your inbox for the Jaltadex link.")
                    is JaltadexApi.Transcription.Quota -> {
                        showError("You're out of dictation minutes for this month.")
                        b.btnAction.visibility = View.VISIBLE
                        b.btnAction.text = "See plans"
                        b.btnAction.setOnClickListener {
                            Nav.openWeb(this, "/pricing?utm_source=android-app")
                        }
                    }
                    is JaltadexApi.Transcription.Failed -> {
                        // Only the first 60 characters of the message go to the event.
                        Analytics.track("share_audio_failed", mapOf("msg" to r.message.take(60)))
                        showError(r.message)
                    }
                }
            }
        }.start()
    }

    /**
     * Returns null when the provider throws, returns no cursor, or has no rows.
     */
    private fun displayName(uri: Uri): String? = runCatching {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
    }.getOrNull()

    /**
     * Setting result first is what makes Copy and Share act on this text.
     */
    private fun showResult(text: String) {
        result = text
        b.working.visibility = View.GONE
        b.errorText.visibility = View.GONE
        b.resultCard.visibility = View.VISIBLE
        b.actions.visibility = View.VISIBLE
        b.resultText.text = text
    }

    /**
     * Only hides the spinner and shows the message; btnAction is set separately by callers that
     * need it.
     */
    private fun showError(msg: String) {
        b.working.visibility = View.GONE
        b.errorText.visibility = View.VISIBLE
        b.errorText.text = msg
    }

    private fun copy() {
        // Does nothing until a transcript has been shown.
        val text = result ?: return
        val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("transcript", text))
        Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show()
    }

    private fun shareResult() {
        // Same guard as copy: no chooser opens before a transcript exists.
        val text = result ?: return
        startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text),
                "Share text",
            ),
        )
    }

    private companion object {
        /**
         * 25 MiB, i.e. 26,214,400 bytes.
         */
        const val MAX_BYTES = 25L * 1024 * 1024
    }
}
