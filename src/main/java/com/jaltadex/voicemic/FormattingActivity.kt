package com.jaltadex.voicemic

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.jaltadex.voicemic.databinding.ItemFormattingRowBinding

/** Formatting picker: one row per transform mode, the current one checked (Prefs.transformMode). */
class FormattingActivity : AppCompatActivity() {

    private val rows = mutableListOf<Pair<String, ItemFormattingRowBinding>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)
        setContentView(R.layout.activity_formatting)
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        val list = findViewById<LinearLayout>(R.id.fmtList)
        val modes = TransformModes.selectable
        modes.forEachIndexed { i, m ->
            // The row binding inflates into its parent and binds that parent, so each row gets a
            // container of its own.
            val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
            list.addView(box)
            val r = ItemFormattingRowBinding.inflate(layoutInflater, box)
            r.title.text = m.label
            r.sub.text = m.sub
            r.divider.visibility = if (i == modes.lastIndex) View.GONE else View.VISIBLE
            r.row.setOnClickListener { pick(m.id) }
            rows += m.id to r
        }
        showCheck()
    }

    private fun pick(id: String) {
        Prefs.transformMode = id
        Analytics.track("formatting", mapOf("mode" to id))
        showCheck()
    }

    private fun showCheck() {
        val cur = TransformModes.current().id
        rows.forEach { (id, r) -> r.check.visibility = if (id == cur) View.VISIBLE else View.INVISIBLE }
    }
}
