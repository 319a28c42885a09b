package com.jaltadex.voicemic

import androidx.appcompat.app.AppCompatActivity

class FeedbackActivity : AppCompatActivity()
