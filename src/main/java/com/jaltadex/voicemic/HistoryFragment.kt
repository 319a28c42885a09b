package com.jaltadex.voicemic

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltadex.voicemic.databinding.FragmentHistoryBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.time.OffsetDateTime

/**
 * Dictation history: a scrollable list of the user's dictations loaded from
 * JaltadexApi, with copy / share / listen / delete per row and "Clear all".
 *
 *  • Tap a row or its copy icon → copy the text (with a "Copied" toast).
 *  • Long-press → Copy / Share / Listen to it / Delete.
 *  • The delete icon and "Clear all" ask for confirmation first; both remove
 *    the rows immediately and restore them if the backend call fails.
 *  • When there is nothing to show, a separate empty state is displayed.
 */
class HistoryFragment : Fragment(), MainActivity.TabPage {

    private var _b: FragmentHistoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val b get() = _b!!

    // Loaded from the backend; there is no local cache.
    private val items: MutableList<JaltadexApi.HistoryItem> = mutableListOf()
    /**
     * The adapter reads items directly, so every change to items happens on the main thread and is
     * followed by a notify call.
     */
    private val adapter = Adapter()
    /**
     * After the first successful load, reloads keep the current list on screen instead of showing
     * the spinner.
     */
    private var loadedOnce = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentHistoryBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        b.recycler.layoutManager = LinearLayoutManager(requireContext())
        b.recycler.adapter = adapter
        b.btnClearAll.setOnClickListener { confirmClearAll() }
    }

    override fun onTabShown() {
        if (_b == null) return
        load()
    }

    /** Load (or reload) the history from the server. When signed out, show a
     *  "Sign in to see your history" prompt instead. */
    fun load() {
        if (!Setup.signedIn()) {
            showEmpty(
                title = "Sign in to see your history",
                body = "Your dictations are saved to your Jaltadex account.",
                action = "Sign in",
            ) { (activity as? MainActivity)?.promptSignIn("history_empty") }
            return
        }
        if (!loadedOnce) b.loading.visibility = View.VISIBLE
        // The network call runs off the main thread; results are applied back on it.
        Thread {
            // Null means the request failed; an empty list means the account has no dictations.
            val result = JaltadexApi.history(100)
            activity?.runOnUiThread {
                // The view may have been destroyed while the request was running.
                if (_b == null) return@runOnUiThread
                b.loading.visibility = View.GONE
                if (result == null) {
                    // Load failed: keep any previously loaded items on screen and
                    // only show the error state when there is nothing to show.
                    if (items.isEmpty()) {
                        showEmpty(
                            title = "Couldn't load history",
                            body = "Check your connection and try again.",
                            action = "Retry",
                        ) { load() }
                    }
                } else {
                    loadedOnce = true
                    // A successful load replaces the whole list, which also undoes any optimistic
                    // removals.
                    items.clear()
                    items.addAll(result)
                    adapter.notifyDataSetChanged()
                    if (items.isEmpty()) {
                        showEmpty(
                            title = "No dictations yet",
                            body = "Tap the floating mic in any app and start talking — " +
                                "every dictation lands here.",
                            action = "Go to Dictate",
                        ) { (activity as? MainActivity)?.selectTab(MainActivity.TAB_DICTATE) }
                    } else {
                        b.recycler.visibility = View.VISIBLE
                        b.emptyState.visibility = View.GONE
                        b.btnClearAll.visibility = View.VISIBLE
                    }
                }
            }
        }.start()
    }

    private fun showEmpty(
        title: String,
        body: String,
        action: String?,
        onAction: (() -> Unit)?,
    ) {
        // Callers can reach this after the view is gone.
        if (_b == null) return
        b.emptyTitle.text = title
        b.emptyBody.text = body
        b.emptyState.visibility = View.VISIBLE
        b.recycler.visibility = View.GONE
        b.btnClearAll.visibility = View.GONE
        // The button is shown only when both a label and a handler are given.
        if (action != null && onAction != null) {
            b.emptyAction.text = action
            b.emptyAction.visibility = View.VISIBLE
            b.emptyAction.setOnClickListener { onAction() }
        } else {
            b.emptyAction.visibility = View.GONE
        }
    }

    private fun copy(text: String) {
        val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("dictation", text))
        Toast.makeText(requireContext(), "Copied", Toast.LENGTH_SHORT).show()
    }

    private fun share(text: String) {
        Analytics.track("history_share")
        startActivity(Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text),
            "Share dictation"))
    }

    private fun showActions(pos: Int) {
        // pos can be RecyclerView.NO_POSITION (-1) while a row is being removed; getOrNull then
        // returns null and no dialog opens.
        val item = items.getOrNull(pos) ?: return
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(item.text.take(60) + if (item.text.length > 60) "…" else "")
            .setItems(arrayOf("Copy", "Share", "Listen to it", "Delete")) { _, which ->
                when (which) {
                    // These indexes must match the order of the labels array above.
                    0 -> copy(item.text)
                    1 -> share(item.text)
                    2 -> (activity as? MainActivity)?.openListen(item.text, "history")
                    3 -> confirmDelete(pos)
                }
            }.show()
    }

    private fun confirmDelete(pos: Int) {
        val item = items.getOrNull(pos) ?: return
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Delete this dictation?")
            .setMessage(item.text.take(120))
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Delete") { _, _ ->
                items.removeAt(pos)
                adapter.notifyItemRemoved(pos)
                // The row is removed right away; if the server delete fails,
                // tell the user and reload the list from the server.
                Thread {
                    // item was captured before removal, so its id is still available here.
                    val ok = JaltadexApi.deleteHistoryItem(item.id)
                    // On success the local removal stands. Once the last row is removed, a reload
                    // after the delete lets the server decide which empty state to show.
                    activity?.runOnUiThread {
                        if (!ok) Toast.makeText(requireContext(), "Couldn't delete — reloading",
                            Toast.LENGTH_SHORT).show()
                        if (!ok || items.isEmpty()) load()       // restore from server, or surface the empty state
                    }
                }.start()
            }.show()
    }

    private fun confirmClearAll() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Clear all history?")
            .setMessage("This permanently deletes every saved dictation from your account. " +
                "This can't be undone.")
            .setNegativeButton("Cancel", null)
            .setPositiveButton("Clear all") { _, _ ->
                val snapshot = items.toList()
                // The rows disappear before the server answers; snapshot is what gets restored if
                // the call fails.
                items.clear()
                adapter.notifyDataSetChanged()
                Thread {
                    val ok = JaltadexApi.clearHistory()
                    activity?.runOnUiThread {
                        if (!ok) {
                            items.addAll(snapshot)
                            adapter.notifyDataSetChanged()
                            Toast.makeText(requireContext(), "Couldn't clear history",
                                Toast.LENGTH_SHORT).show()
                        }
                        // Runs after both success and failure so the list matches the server.
                        load()
                    }
                }.start()
            }.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
    }

    private inner class Adapter : RecyclerView.Adapter<Adapter.VH>() {
        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val text: TextView = v.findViewById(R.id.itemText)
            val meta: TextView = v.findViewById(R.id.itemMeta)
            val copy: ImageView = v.findViewById(R.id.itemCopy)
            val delete: ImageView = v.findViewById(R.id.itemDelete)
            val row: View = v.findViewById(R.id.rowRoot)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history, parent, false)
            return VH(v)
        }
        override fun getItemCount() = items.size
        override fun onBindViewHolder(h: VH, position: Int) {
            // The item is captured at bind time for the copy actions. Rebinding a reused holder
            // replaces these listeners.
            val item = items[position]
            h.text.text = item.text
            h.meta.text = metaLine(item)
            h.row.setOnClickListener { copy(item.text) }     // tap = copy
            // The position is read at click time, so it reflects removals made since binding.
            // Returning true consumes the long press, so the tap-to-copy does not also fire.
            h.row.setOnLongClickListener { showActions(h.bindingAdapterPosition); true }
            h.copy.setOnClickListener { copy(item.text) }
            h.delete.setOnClickListener { confirmDelete(h.bindingAdapterPosition) }
        }
    }

    companion object {
        /**
         * Bottom meta line: relative time ("3 hours ago", "Yesterday") from the
         * ISO-8601 `created_at`, plus the recording duration when the server had
         * it. Falls back to the bare duration if the timestamp is unparseable.
         */
        fun metaLine(item: JaltadexApi.HistoryItem): String {
            val ago = relativeTime(item.createdAt)
            // For example, 12.34 becomes "12.3s", using the default locale's decimal separator. A
            // duration of zero or less is left out.
            val dur = if (item.durationS > 0) "%.1f".format(item.durationS) + "s" else ""
            // For example, "3 hours ago  ·  12.3s". If one part is empty, only the other is shown;
            // if both are empty, the result is "".
            return listOf(ago, dur).filter { it.isNotBlank() }.joinToString("  ·  ")
        }

        private fun relativeTime(iso: String?): String {
            if (iso.isNullOrBlank()) return ""
            return try {
                // The string must carry an offset ("Z" or "+hh:mm"). Without one, parsing throws
                // and the time is left out.
                val ms = OffsetDateTime.parse(iso).toInstant().toEpochMilli()
                // MINUTE_IN_MILLIS is the smallest unit shown, so spans are never given in
                // seconds.
                DateUtils.getRelativeTimeSpanString(
                    ms, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
                ).toString()
            } catch (_: Exception) {
                ""
            }
        }
    }
}
