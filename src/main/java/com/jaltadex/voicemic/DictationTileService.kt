package com.jaltadex.voicemic

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

/** Quick Settings tile that shows and toggles the floating mic. */
class DictationTileService : TileService() {

    override fun onStartListening() {
        super.onStartListening()
        render()
    }

    /** Arms or disarms; a refusal (a setup step is missing) opens the app to finish setup. */
    override fun onClick() {
        super.onClick()
        Prefs.init(this)
        val on = !Prefs.enabled
        if (Setup.setEnabled(this, on) != null) {
            val open = Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // From Android 14 the tile may only start activities through a PendingIntent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startActivityAndCollapse(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
            } else {
                @Suppress("DEPRECATION")
                startActivityAndCollapse(open)
            }
        } else {
            Analytics.track("mic_toggle", mapOf("on" to on, "from" to "tile"))
        }
        render()
    }

    private fun render() {
        Prefs.init(this)
        val tile = qsTile ?: return
        tile.label = getString(R.string.tile_label)
        tile.state = if (Prefs.enabled) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tile.subtitle = when {
                Prefs.enabled -> "On"
                Setup.ready(this) -> "Off"
                else -> "Finish setup"
            }
        }
        tile.updateTile()
    }

    companion object {
        /** Asks the system to bind the tile so it shows the current state. */
        fun requestRefresh(ctx: Context) {
            requestListeningState(ctx, ComponentName(ctx, DictationTileService::class.java))
        }
    }
}
