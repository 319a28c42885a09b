/*
 * Runs the read-aloud screen. Text that is typed, pasted or handed in through setText goes to
 * JaltadexApi.synthesize on a background thread, together with the saved voice, language and
 * speed. The result returns on the UI thread to onSpeech. Good audio is written to a cache file,
 * played through a single MediaPlayer whose seek bar the ticker drives, and can be shared through
 * a FileProvider; any other result fills the message box with a matching action. withCatalog loads
 * the voice catalog only when first needed and keeps it in catalog for the pickers, and every
 * background callback checks _b first because the view may be gone by then.
 */
package com.jaltadex.voicemic

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import com.jaltadex.voicemic.databinding.FragmentListenBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import java.util.Locale
import kotlin.math.ceil

/**
 * Listen tab: text read aloud by the backend's text-to-speech. Text, voice,
 * language and speed go to JaltadexApi.synthesize; the audio plays here and
 * can be shared. Failures show in the message box with the way out.
 */
class ListenFragment : Fragment(), MainActivity.TabPage {
    /**
     * Non-null only between onCreateView and onDestroyView; b throws outside that window, so
     * callbacks that can outlive the view read _b instead.
     */
    private var _b: FragmentListenBinding? = null
    private val b get() = _b!!

    /** Text handed over before the view exists (a cold start from a share). */
    private var pendingText: String? = null
    /**
     * Stays null until withCatalog's first successful load; a failed load leaves it null, so the
     * next call tries again.
     */
    private var catalog: JaltadexApi.VoiceCatalog? = null
    private var player: MediaPlayer? = null
    private var audioFile: File? = null
    /**
     * MIME type of the last result, without parameters; it becomes the share intent's type.
     */
    private var audioMime = "audio/mpeg"

    /** Moves the seek bar and time along while the audio plays. */
    private val ticker = object : Runnable {
        override fun run() {
            // Returns quietly once the view or the player is gone, so a tick that arrives after
            // teardown does nothing.
            val binding = _b ?: return
            val p = player ?: return
            binding.seek.progress = p.currentPosition
            binding.timeText.text = "${clock(p.currentPosition)} / ${clock(p.duration)}"
            // Re-posts itself every 250 ms only while playing; pausing or finishing ends the loop,
            // and play and playPause restart it by calling run directly.
            if (p.isPlaying) binding.seek.postDelayed(this, 250)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentListenBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        b.textInput.doAfterTextChanged { updateCounts() }
        // Applies text that setText stored while no view existed, then drops it so a later
        // recreated view is not refilled.
        pendingText?.let { b.textInput.setText(it) }
        pendingText = null
        // Needed when no pending text was set: the listener above only runs on a change, so
        // without this the counter would stay blank.
        updateCounts()
        // Shows the saved language, and the voice as "Default" until a catalog is loaded.
        showPicks()

        b.btnPaste.setOnClickListener {
            val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Takes the first clip item as text; no clip, an empty clip or blank text all end in
            // the toast below.
            val text = cm.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(requireContext())
            if (text.isNullOrBlank()) Toast.makeText(requireContext(), "Nothing to paste", Toast.LENGTH_SHORT).show()
            else b.textInput.setText(text)
        }
        b.btnClear.setOnClickListener { b.textInput.setText("") }
        // The pickers need the catalog; a click before it loads fetches it first and opens the
        // dialog when it arrives, or shows a toast on failure.
        b.voicePicker.setOnClickListener { withCatalog { pickVoice(it) } }
        b.langPicker.setOnClickListener { withCatalog { pickLang(it) } }

        val speeds = listOf(b.speed08 to 0.8f, b.speed10 to 1f, b.speed125 to 1.25f, b.speed15 to 1.5f)
        // Matches the saved speed by exact float equality; a saved value not in this list leaves
        // no button checked.
        speeds.firstOrNull { it.second == Prefs.ttsSpeed }?.let { b.speedGroup.check(it.first.id) }
        // Saves only on the checked event, so the group unchecking the previous button doesn't
        // overwrite the new choice.
        b.speedGroup.addOnButtonCheckedListener { _, id, checked ->
            if (checked) speeds.firstOrNull { it.first.id == id }?.let { Prefs.ttsSpeed = it.second }
        }

        b.btnListen.setOnClickListener { listen() }
        b.btnPlayPause.setOnClickListener { playPause() }
        b.btnShareAudio.setOnClickListener { shareAudio() }
        b.seek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(s: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags seek; the ticker's own progress updates arrive with fromUser
                // false and are ignored.
                if (fromUser) player?.seekTo(progress)
            }
            override fun onStartTrackingTouch(s: SeekBar) {}
            override fun onStopTrackingTouch(s: SeekBar) {}
        })
    }

    override fun onTabShown() {
        if (_b == null) return
        // Preloads the catalog in quiet mode when the tab shows, so the voice name can fill in
        // without a toast if loading fails.
        if (catalog == null) withCatalog(quiet = true) { }
    }

    /** Fills the text (history's "Listen to it", shared or selected text). */
    fun setText(text: String) {
        val binding = _b
        // Reads _b once, so the check and the use see the same binding.
        if (binding == null) pendingText = text else binding.textInput.setText(text)
    }

    /** Characters, and the credits they will cost: 1.5 a character, as the You tab counts. */
    private fun updateCounts() {
        val n = b.textInput.length()
        // %,d groups thousands, e.g. 1234 characters shows "1,234 / 5,000".
        b.counter.text = "%,d / %,d".format(n, MAX_CHARS)
        // Example: 7 characters cost ceil(7 × 1.5) = ceil(10.5) = 11 credits; with no text the
        // rate is shown instead of ≈ 0.
        b.costLine.text = if (n == 0) "1.5 credits a character"
        else "≈ %,d credits".format(ceil(n * 1.5).toLong())
    }

    /** Runs [then] with the voice catalog, loading it first if needed; [quiet] keeps a failure unsaid. */
    private fun withCatalog(quiet: Boolean = false, then: (JaltadexApi.VoiceCatalog) -> Unit) {
        // With a loaded catalog, then runs at once on the calling thread; otherwise a new thread
        // fetches it.
        catalog?.let { then(it); return }
        Thread {
            val c = JaltadexApi.voices()
            // If the fragment is no longer attached, activity is null and the result is dropped.
            activity?.runOnUiThread {
                // The view may have been destroyed during the fetch, and both showPicks and then
                // need it.
                if (_b == null) return@runOnUiThread
                // Null means the load failed; nothing is cached and then never runs, so a later
                // call retries.
                if (c == null) {
                    if (!quiet) Toast.makeText(requireContext(), "Couldn't load the voices", Toast.LENGTH_SHORT).show()
                    return@runOnUiThread
                }
                catalog = c
                showPicks()
                then(c)
            }
        }.start()
    }

    private fun showPicks() {
        // No catalog, an empty saved id or an id missing from the catalog all show "Default".
        val voice = catalog?.voices?.firstOrNull { it.id == Prefs.ttsVoice }
        b.voiceName.text = voice?.name ?: "Default"
        b.langName.text = langLabel(Prefs.ttsLang)
    }

    private fun pickVoice(c: JaltadexApi.VoiceCatalog) {
        // Index 0 is "Default", so dialog index which maps to c.voices[which - 1], and choosing 0
        // stores an empty id.
        val labels = listOf("Default") + c.voices.map { v ->
            v.name + (if (v.paid) " · Paid" else "") + (if (v.detail.isNotEmpty()) " — ${v.detail}" else "")
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Voice")
            .setItems(labels.toTypedArray()) { _, which ->
                Prefs.ttsVoice = if (which == 0) "" else c.voices[which - 1].id
                // Logs the stored id, or "default" when the id is empty.
                Analytics.track("tts_voice", mapOf("voice" to Prefs.ttsVoice.ifEmpty { "default" }))
                showPicks()
            }.show()
    }

    private fun pickLang(c: JaltadexApi.VoiceCatalog) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Language")
            .setItems(c.languages.map { langLabel(it) }.toTypedArray()) { _, which ->
                Prefs.ttsLang = c.languages[which]
                showPicks()
            }.show()
    }

    private fun listen() {
        // The trimmed text is both sent and counted for analytics, so its length can differ from
        // the counter's.
        val text = b.textInput.text.toString().trim()
        // The empty action never shows, because action is null.
        if (text.isEmpty()) { showMessage("Type or paste some text to hear it.", null) {}; return }
        if (!Setup.signedIn()) {
            showMessage("Sign in first to hear your text read aloud.", "Sign in") {
                (activity as? MainActivity)?.promptSignIn("listen")
            }
            return
        }
        // Hides any earlier message and disables the button until the result comes back.
        b.messageBox.visibility = View.GONE
        b.generating.visibility = View.VISIBLE
        b.btnListen.isEnabled = false
        // Read on the UI thread before the thread starts, so a change made during synthesis
        // applies only to the next request.
        val lang = Prefs.ttsLang
        val speed = Prefs.ttsSpeed
        Thread {
            // Resolves the saved voice id to a catalog entry, fetching the catalog here if needed
            // without caching it; an empty id, a failed fetch or an unknown id all pass null.
            val voice = Prefs.ttsVoice.takeIf { it.isNotEmpty() }?.let { id ->
                (catalog ?: JaltadexApi.voices())?.voices?.firstOrNull { it.id == id }
            }
            val r = JaltadexApi.synthesize(text, voice, lang, speed)
            activity?.runOnUiThread {
                // A result that arrives after the view was destroyed is dropped.
                val binding = _b ?: return@runOnUiThread
                binding.generating.visibility = View.GONE
                binding.btnListen.isEnabled = true
                onSpeech(r, text.length)
            }
        }.start()
    }

    private fun onSpeech(r: JaltadexApi.Speech, chars: Int) {
        when (r) {
            is JaltadexApi.Speech.Ok -> {
                Analytics.track("listen", mapOf("chars" to chars, "voice" to Prefs.ttsVoice.ifEmpty { "default" }))
                // first_listen is tracked only while Prefs.listenedOnce is false, and this sets
                // it.
                if (!Prefs.listenedOnce) {
                    Prefs.listenedOnce = true
                    Analytics.track("first_listen")
                }
                // Strips parameters and spaces, e.g. "audio/wav ; x=y" becomes "audio/wav".
                audioMime = r.mime.substringBefore(';').trim()
                // Any type containing "wav" gets .wav and everything else .mp3; the fixed name
                // means each result overwrites the previous file.
                val f = File(requireContext().cacheDir, "listen." + if (audioMime.contains("wav")) "wav" else "mp3")
                f.writeBytes(r.audio)
                audioFile = f
                play(f)
            }
            is JaltadexApi.Speech.NeedsUpgrade -> showMessage(r.message, "See plans") { openPlans() }
            is JaltadexApi.Speech.OutOfCredits -> showMessage(r.message, "See plans") { openPlans() }
            // Unauthorized is an object, so it is matched by value rather than with is.
            JaltadexApi.Speech.Unauthorized -> showMessage("Your session ended. Sign in again to listen.", "Sign in") {
                (activity as? MainActivity)?.promptSignIn("listen")
            }
            is JaltadexApi.Speech.Failed ->
                showMessage(r.message, if (r.retryable) "Retry" else null) { listen() }
        }
    }

    private fun openPlans() {
        Analytics.track("upgrade_click", mapOf("from" to "listen"))
        Nav.openWeb(requireContext(), "/pricing?utm_source=android-app")
    }

    /** One failure line, with a button only when there is something to do. */
    private fun showMessage(text: String, action: String?, onAction: () -> Unit) {
        b.messageText.text = text
        b.messageBox.visibility = View.VISIBLE
        b.messageAction.visibility = if (action == null) View.GONE else View.VISIBLE
        b.messageAction.text = action ?: ""
        // The listener is replaced on every call, so the button always runs the latest action.
        b.messageAction.setOnClickListener { onAction() }
    }

    private fun play(f: File) {
        // Frees any previous player and stops its ticker first, so only one player exists at a
        // time.
        releasePlayer()
        val p = MediaPlayer()
        try {
            p.setDataSource(f.path)
            // Prepares synchronously; a file that can't be read or decoded lands in the catch,
            // which frees the new player and offers Retry, which synthesizes again.
            p.prepare()
        } catch (e: Exception) {
            p.release()
            showMessage("Couldn't play the audio.", "Retry") { listen() }
            return
        }
        // On completion the icon returns to play and the bar to 0; the ticker stops by itself
        // because isPlaying is now false.
        p.setOnCompletionListener {
            _b?.btnPlayPause?.setImageResource(R.drawable.ic_play)
            _b?.seek?.progress = 0
        }
        player = p
        b.playerCard.visibility = View.VISIBLE
        // The seek range is the duration in milliseconds, the same unit as currentPosition and
        // seekTo.
        b.seek.max = p.duration
        p.start()
        b.btnPlayPause.setImageResource(R.drawable.ic_pause)
        // Starts the tick loop at once rather than after the first 250 ms.
        ticker.run()
    }

    private fun playPause() {
        val p = player ?: return
        if (p.isPlaying) {
            p.pause()
            b.btnPlayPause.setImageResource(R.drawable.ic_play)
        } else {
            // Resuming after completion starts playback again from the beginning.
            p.start()
            b.btnPlayPause.setImageResource(R.drawable.ic_pause)
            ticker.run()
        }
    }

    /** Hands the audio file to other apps through the FileProvider (xml/file_paths). */
    private fun shareAudio() {
        val f = audioFile ?: return
        // The authority must match a FileProvider the app declares; the read grant lets the
        // receiving app open the file.
        val uri = FileProvider.getUriForFile(requireContext(), "com.jaltadex.voicemic.files", f)
        Analytics.track("listen_share")
        startActivity(Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType(audioMime)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
            "Share audio"))
    }

    private fun releasePlayer() {
        // _b may already be null here, in which case no tick is removed, and the ticker then stops
        // on the null binding.
        _b?.seek?.removeCallbacks(ticker)
        player?.release()
        player = null
    }

    override fun onDestroyView() {
        // Released before _b is cleared, so the seek bar's pending tick can still be removed.
        releasePlayer()
        super.onDestroyView()
        _b = null
    }

    private companion object {
        const val MAX_CHARS = 5000

        /**
         * Example: 125000 ms → 125 s → "2:05"; negative times show as "0:00".
         */
        fun clock(ms: Int): String = (ms.coerceAtLeast(0) / 1000).let { "%d:%02d".format(it / 60, it % 60) }

        fun langLabel(code: String): String =
            Locale(code).getDisplayLanguage(Locale.ENGLISH).ifEmpty { code }
    }
}
