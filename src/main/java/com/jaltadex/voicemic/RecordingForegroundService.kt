package com.jaltadex.voicemic

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder

/**
 * Foreground service of the microphone type. It does no audio or network work
 * of its own: it only shows the ongoing "listening" notification, enters the
 * foreground and then fires the one-shot [onForegroundStarted] callback.
 */
class RecordingForegroundService : Service() {

    companion object {
        private const val CHANNEL_ID = "jaltadex_voice_recording"
        private const val NOTIF_ID = 43

        /** Invoked on the main thread once the service is in the foreground.
         *  Cleared after use, or when entering the foreground fails, so it fires
         *  at most once. */
        @Volatile var onForegroundStarted: (() -> Unit)? = null
    }

    override fun onCreate() {
        super.onCreate()
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        @Suppress("NewApi")
        run {
            nm.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Jaltadex Voice — listening",
                    NotificationManager.IMPORTANCE_LOW).apply { setShowBadge(false) }
            )
            // Tapping the notification opens MainActivity; FLAG_IMMUTABLE is required for
            // PendingIntents on Android 12 and later.
            val pi = PendingIntent.getActivity(this, 0,
                Intent(this, MainActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            // Plain visible notification without any dictation text.
            val notif = Notification.Builder(this, CHANNEL_ID)
                .setContentTitle("Jaltadex Voice is listening")
                .setContentText("Recording your dictation")
                .setSmallIcon(R.drawable.ic_mic)
                .setContentIntent(pi)
                .setOngoing(true)
                .build()
            // Enter the foreground with the microphone service type where supported.
            try {
                // The microphone service type constant exists only from Android 10 (Q), so older
                // versions enter the foreground with the two-argument call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    startForeground(NOTIF_ID, notif, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
                else startForeground(NOTIF_ID, notif)

                // Now in the foreground: take the callback, clear it so it can't
                // fire twice, and run it on the main thread.
                val r = onForegroundStarted
                // Clearing before posting means a later onCreate will not run the same callback
                // again.
                onForegroundStarted = null
                // Posting to the main looper runs the callback after onCreate returns, not inside
                // it.
                r?.let { Handler(mainLooper).post { it() } }
            } catch (e: Exception) {
                // Entering the foreground failed: drop the callback and stop.
                onForegroundStarted = null
                // A failed start leaves no callback pending and ends the service rather than
                // keeping it alive without its notification.
                stopSelf()
            }
        }
    }

    /**
     * Started only, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /** START_NOT_STICKY: the service is not recreated after being killed. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int =
        START_NOT_STICKY
}
