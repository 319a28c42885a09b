package com.jaltadex.voicemic

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/**
 * Feedback, or a problem report when started with [EXTRA_REPORT]: the text goes to the user's
 * email app, addressed to support, with the app and Android versions appended.
 */
class FeedbackActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)
        setContentView(R.layout.activity_feedback)
        val report = intent.getBooleanExtra(EXTRA_REPORT, false)
        findViewById<TextView>(R.id.screenTitle).text = if (report) "Report a problem" else "Send feedback"
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        val field = findViewById<EditText>(R.id.feedbackField)
        findViewById<View>(R.id.btnSendFeedback).setOnClickListener { send(field.text.toString().trim(), report) }
    }

    private fun send(text: String, report: Boolean) {
        if (text.isEmpty()) {
            Toast.makeText(this, "Please write a few words first", Toast.LENGTH_SHORT).show()
            return
        }
        // Versions only, never account details.
        val body = "$text\n\n—\nApp: ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})\n" +
            "Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"
        val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SUPPORT"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(SUPPORT))
            .putExtra(Intent.EXTRA_SUBJECT, "Jaltadex Android: " + if (report) "Problem report" else "Feedback")
            .putExtra(Intent.EXTRA_TEXT, body)
        try {
            startActivity(mail)
            Analytics.track(if (report) "report_sent" else "feedback_sent")
            finish()
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, "No email app found. Write to $SUPPORT", Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        const val EXTRA_REPORT = "com.jaltadex.voicemic.REPORT"
        private const val SUPPORT = "support@voice-dictation.example"
    }
}
