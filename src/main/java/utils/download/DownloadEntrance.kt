package utils.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import com.zm.common.util.LogUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

class DownloadEntrance {
    /** Downloads the APK at [url] off the main thread, then asks the system to install it. */
    fun download(context: Context, type: Int, url: String, title: String, desc: String, id: Int) {
        val app = context.applicationContext
        Thread {
            runCatching {
                val name = Uri.parse(url).lastPathSegment?.takeIf { it.endsWith(".apk") } ?: "download.apk"
                val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: app.filesDir, name)
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { r ->
                    check(r.isSuccessful) { "HTTP ${r.code}" }
                    file.outputStream().use { r.body!!.byteStream().copyTo(it) }
                }
                val uri = FileProvider.getUriForFile(app, app.packageName + ".fileprovider", file)
                app.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
            }.onFailure { LogUtils.tag("DownloadEntrance").d("download $url failed: $it") }
        }.start()
    }
}
