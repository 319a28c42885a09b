package com.jaltadex.voicemic

import android.appwidget.AppWidgetProvider
import android.content.Context

/** Home-screen widget: mic status and toggle, and a shortcut to Listen. */
class DictationWidget : AppWidgetProvider() {

    companion object {
        fun refreshAll(ctx: Context) {}
    }
}
