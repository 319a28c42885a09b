/*
 * Checks that the app may install packages, then has DownloadManager fetch the release APK into
 * the app's external downloads folder and waits for the completion broadcast of that one download
 * id. When it arrives, onDownloaded confirms the download succeeded, compares the file's SHA-256
 * with the expected hex when one was given, and opens the system installer on the file's content
 * Uri. The application context, DownloadManager and download id are captured by the anonymous
 * receiver rather than stored on the object. Each failure shows a toast and ends the flow.
 */
package com.jaltadex.voicemic

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.io.File
import java.security.MessageDigest

/** Downloads a release APK via DownloadManager and hands it to the installer. */
object Updater {

    /**
     * A null sha256 skips the integrity check entirely and the installer opens on any successfully
     * downloaded file.
     */
    fun downloadAndInstall(ctx: Context, release: JaltadexApi.Release, sha256: String?) {
        // Android requires this app to be allowed to "install unknown apps".
        if (!ctx.packageManager.canRequestPackageInstalls()) {
            Toast.makeText(ctx, "Allow Jaltadex to install updates, then tap Update again", Toast.LENGTH_LONG).show()
            try {
                ctx.startActivity(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${ctx.packageName}"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (_: Exception) {
                Toast.makeText(ctx, "Open Settings → Special access → Install unknown apps", Toast.LENGTH_LONG).show()
            }
            // Nothing is downloaded on this path; the user grants the permission and calls this
            // again.
            return
        }

        // The receiver and the later toasts use the application context, so they are not tied to
        // the caller's lifetime.
        val app = ctx.applicationContext
        val dm = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // For example, versionName "1.4" gives "jaltadex-1.4.apk"; an empty versionName with
        // versionCode 12 gives "jaltadex-12.apk".
        val fileName = "jaltadex-${release.versionName.ifEmpty { release.versionCode.toString() }}.apk"

        // Drop an earlier download of the same file, if any.
        File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).delete()

        val request = DownloadManager.Request(Uri.parse(release.url))
            .setTitle("Jaltadex ${release.versionName}")
            .setDescription("Downloading update")
            .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, fileName)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The returned id is what the receiver filters on; if enqueue throws, no receiver is
        // registered.
        val id = try { dm.enqueue(request) } catch (e: Exception) {
            Toast.makeText(app, "Couldn't start the download", Toast.LENGTH_LONG).show(); return
        }

        // When THIS download finishes, verify and launch the installer.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, i: Intent?) {
                // ACTION_DOWNLOAD_COMPLETE arrives for every download on the device, so other ids
                // and a missing extra (read as -1) are ignored and the receiver stays registered.
                if (i == null || i.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return
                // Unregistering first makes the handler run once per download; a second unregister
                // would throw, so the exception is swallowed.
                try { app.unregisterReceiver(this) } catch (_: Exception) {}
                onDownloaded(app, dm, id, sha256)
            }
        }
        ContextCompat.registerReceiver(
            app, receiver,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_EXPORTED
        )
        Toast.makeText(app, "Downloading Jaltadex ${release.versionName}…", Toast.LENGTH_SHORT).show()
    }

    private fun onDownloaded(app: Context, dm: DownloadManager, id: Long, sha256: String?) {
        val q = dm.query(DownloadManager.Query().setFilterById(id))
        // The cursor is closed by use; a null cursor, an empty result or any status other than
        // successful all give false.
        val ok = q?.use { c ->
            c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
        } ?: false
        if (!ok) { Toast.makeText(app, "Update download failed", Toast.LENGTH_LONG).show(); return }

        val uri = dm.getUriForDownloadedFile(id)
        if (uri == null) { Toast.makeText(app, "Update download failed", Toast.LENGTH_LONG).show(); return }

        // Integrity check: the downloaded file must match the expected SHA-256.
        if (sha256 != null && !hashMatches(app, uri, sha256)) {
            // Removing the entry also deletes the downloaded file, so a rejected APK is not left
            // behind.
            dm.remove(id)
            Toast.makeText(app, "Update failed its integrity check — not installed", Toast.LENGTH_LONG).show()
            return
        }

        try {
            app.startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            )
        } catch (e: Exception) {
            Toast.makeText(app, "Couldn't open the installer", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reads the file in 8 KB chunks; any exception, including a null stream hitting the !!
     * assertion, returns false, which makes the caller delete the download.
     */
    private fun hashMatches(app: Context, uri: Uri, expectedHex: String): Boolean = try {
        val md = MessageDigest.getInstance("SHA-256")
        app.contentResolver.openInputStream(uri)!!.use { input ->
            val buf = ByteArray(8192)
            while (true) { val n = input.read(buf); if (n <= 0) break; md.update(buf, 0, n) }
        }
        // Each byte becomes two lowercase hex digits, giving 64 characters, and the comparison
        // ignores case, so an uppercase expected hash still matches.
        md.digest().joinToString("") { "%02x".format(it) }.equals(expectedHex, ignoreCase = true)
    } catch (_: Exception) {
        false
    }
}
