package com.jaltadex.voicemic

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews

/** Home-screen widget: mic status and toggle, and a shortcut to Listen. */
class DictationWidget : AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_TOGGLE) toggle(context) else super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, manager: AppWidgetManager, ids: IntArray) {
        Prefs.init(context)
        manager.updateAppWidget(ids, views(context))
    }

    /** Arms or disarms (Setup.setEnabled refreshes the widgets); a refusal opens the app. */
    private fun toggle(ctx: Context) {
        Prefs.init(ctx)
        val on = !Prefs.enabled
        if (Setup.setEnabled(ctx, on) != null) {
            ctx.startActivity(Intent(ctx, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            Analytics.track("mic_toggle", mapOf("on" to on, "from" to "widget"))
        }
    }

    companion object {
        private const val ACTION_TOGGLE = "com.jaltadex.voicemic.WIDGET_TOGGLE"

        /** Updates every placed widget from the current state. */
        fun refreshAll(ctx: Context) {
            val manager = AppWidgetManager.getInstance(ctx) ?: return
            val ids = manager.getAppWidgetIds(ComponentName(ctx, DictationWidget::class.java))
            if (ids.isNotEmpty()) manager.updateAppWidget(ids, views(ctx))
        }

        private fun views(ctx: Context) = RemoteViews(ctx.packageName, R.layout.widget_dictation).apply {
            val on = Prefs.enabled
            setTextViewText(R.id.widgetStatus, when {
                on -> "Mic is on"
                Setup.ready(ctx) -> "Mic is off"
                else -> "Finish setup in the app"
            })
            setInt(R.id.widgetToggle, "setBackgroundResource",
                if (on) R.drawable.widget_btn_on else R.drawable.widget_btn_off)
            setOnClickPendingIntent(R.id.widgetToggle, PendingIntent.getBroadcast(ctx, 0,
                Intent(ctx, DictationWidget::class.java).setAction(ACTION_TOGGLE), PendingIntent.FLAG_IMMUTABLE))
            setOnClickPendingIntent(R.id.widgetListen, PendingIntent.getActivity(ctx, 1,
                Intent(ctx, MainActivity::class.java)
                    .putExtra(MainActivity.EXTRA_TAB, MainActivity.TAB_LISTEN)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        }
    }
}
