/*
 * Copies the saved terms from Prefs into an in-memory list, shows each as a removable chip, and
 * writes the whole list back to Prefs after every add or remove. Prefs.init has to run before
 * Prefs.vocabulary is read. New input is trimmed, cut to Prefs.VOCAB_MAX_TERM_LEN characters and
 * dropped if it matches an existing term ignoring case, and the count is limited by
 * Prefs.VOCAB_MAX_TERMS. The counter and empty hint are refreshed after each change.
 */
package com.jaltadex.voicemic

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.jaltadex.voicemic.databinding.ActivityVocabularyBinding
import com.google.android.material.chip.Chip

/** Personal vocabulary editor. Capped at 50 entries of up to 40 characters each. */
class VocabularyActivity : AppCompatActivity() {

    private lateinit var b: ActivityVocabularyBinding
    /**
     * The list is the source of truth; the chip group only mirrors it.
     */
    private val terms = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)
        // Draw behind the system bars; their insets are applied as padding below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, window.decorView).let {
            it.isAppearanceLightStatusBars = true
            it.isAppearanceLightNavigationBars = true
        }
        b = ActivityVocabularyBinding.inflate(layoutInflater)
        setContentView(b.root)
        ViewCompat.setOnApplyWindowInsetsListener(b.root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the top and bottom padding are replaced with the bar insets; the layout's side
            // padding is kept.
            v.setPadding(v.paddingLeft, bars.top, v.paddingRight, bars.bottom)
            insets
        }

        b.btnBack.setOnClickListener { finish() }
        b.btnAdd.setOnClickListener { addFromInput() }
        b.inputTerm.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Returning true marks Done as handled; any other action returns false and keeps
                // its default behaviour.
                addFromInput(); true
            } else false
        }

        terms.addAll(Prefs.vocabulary)
        rebuildChips()
    }

    private fun addFromInput() {
        val raw = b.inputTerm.text.toString().trim()
        if (raw.isEmpty()) return
        // The limit is checked before the duplicate test, so at the limit even a duplicate shows
        // this toast and leaves the input text in place.
        if (terms.size >= Prefs.VOCAB_MAX_TERMS) {
            Toast.makeText(this, "That's the max of 50 words", Toast.LENGTH_SHORT).show()
            return
        }
        val term = raw.take(Prefs.VOCAB_MAX_TERM_LEN)
        // Typing "Apple" when "apple" is saved adds nothing, but the input is still cleared below.
        if (terms.none { it.equals(term, ignoreCase = true) }) {
            terms.add(term)
            persist()
            // Appends one chip instead of rebuilding the whole group.
            addChip(term)
        }
        b.inputTerm.text.clear()
        updateState()
    }

    private fun removeTerm(term: String) {
        // Removes every entry equal to the term ignoring case, not just the first.
        terms.removeAll { it.equals(term, ignoreCase = true) }
        persist()
        // Chips are not tracked per term, so the group is rebuilt from the list.
        rebuildChips()
    }

    private fun persist() { Prefs.vocabulary = terms }

    private fun rebuildChips() {
        b.chipGroup.removeAllViews()
        terms.forEach { addChip(it) }
        updateState()
    }

    private fun addChip(term: String) {
        val chip = Chip(this).apply {
            text = term
            isCloseIconVisible = true
            isCheckable = false
            isClickable = false
            setChipBackgroundColorResource(R.color.sky_wash)
            setTextColor(getColor(R.color.sky_dark))
            chipStrokeWidth = 0f
            setCloseIconTintResource(R.color.sky_dark)
            // The chip captures its own term, so closing it removes that term.
            setOnCloseIconClickListener { removeTerm(term) }
        }
        b.chipGroup.addView(chip)
    }

    private fun updateState() {
        b.counter.text = "${terms.size} / 50 WORDS"
        b.emptyHint.visibility = if (terms.isEmpty()) View.VISIBLE else View.GONE
    }
}
