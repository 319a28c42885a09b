package com.jaltadex.voicemic

import android.content.Context
import android.service.quicksettings.TileService

/** Quick Settings tile that shows and toggles the floating mic. */
class DictationTileService : TileService() {

    companion object {
        fun requestRefresh(ctx: Context) {}
    }
}
