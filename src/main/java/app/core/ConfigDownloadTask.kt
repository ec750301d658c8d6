/*
 * Fetches a service configuration text off the main thread and hands it to the app. doInBackground
 * reads the whole body of the URL passed as the first parameter as UTF-8. onPostExecute then
 * stores a non-empty result, clears ConfigLoadState's loading flag and broadcasts
 * SERVICE_CONFIG_UPDATED. Any failure produces an empty string, so nothing is stored or broadcast
 * in that case.
 */
package app.core

import android.app.Application
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import com.elralix.android.client.app.storage.PreferenceStorage
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

class ConfigDownloadTask(private val context: Application) :
    AsyncTask<String, Void, String>() {

    /**
     * Only params[0] is used. A missing parameter or a malformed URL throws inside the outer try
     * and ends as an empty result.
     */
    override fun doInBackground(vararg params: String): String {
        var config = ""
        try {
            val config_url = URL(params[0])

            val urlConnection = config_url.openConnection() as HttpURLConnection

            try {
                urlConnection.connect()

                val inputStream = urlConnection.inputStream

                val bis = InputStreamReader(inputStream, "UTF-8")
                try {
                    // The body is read in chunks of up to 1024 characters until read returns -1.
                    // Only count characters are appended per chunk, so a final read of 300 adds
                    // just those 300.
                    val chars = CharArray(1024)
                    val out = StringBuilder()

                    var count: Int
                    while (true) {
                        count = bis.read(chars, 0, chars.size)
                        if (count < 0) break
                        out.append(chars, 0, count)
                    }
                    // config is assigned only after the full read, so a failure partway through
                    // still returns the empty string, not partial text.
                    config = out.toString()
                } finally {
                    // The reader is closed in the inner finally before the connection is
                    // disconnected in the outer one, even when reading throws.
                    bis.close()
                }
            } finally {
                urlConnection.disconnect()
            }
        } catch (e: Exception) {
        }

        return config
    }


    override fun onPostExecute(result: String?) {
        Logger.debug("Config = $result")
        // Only a non-empty result is stored and replaces the previous config, and only a non-empty
        // one triggers the broadcast. The loading flag is cleared either way.
        if (!TextUtils.isEmpty(result)) {
            PreferenceStorage(context).serviceConfig = result
        }
        // Clearing the flag lets ServiceBannerController start another download on a later
        // refresh.
        ConfigLoadState.setLoading(false)
        if (!TextUtils.isEmpty(result)) {
            val intent = Intent("SERVICE_CONFIG_UPDATED")
            context.sendBroadcast(intent)
        }
    }
}
