/*
 * Fetches the digital card of the signed-in user on a background thread and hands it, with the
 * server's message, to a CallBackTesserino on the main thread. doInBackground does the GET and
 * onPostExecute parses the reply, so callback must be assigned before the task finishes.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.os.AsyncTask
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendGET
import it.jalnenix.foreveritalia.servercomm.models.TesserinoDigitale
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetTesserinoTask : AsyncTask<Void, Void, JSONObject>() {

    lateinit var callback: CallBackTesserino
        /**
         * The renamed setter keeps the property's generated setter from clashing on the JVM with
         * the setCallback function below.
         */
        @JvmName("callbackSet") set

    // TesserinoActivity sets it Java-style
    fun setCallback(c: CallBackTesserino) { callback = c }

    override fun doInBackground(vararg inputs: Void): JSONObject? {
        return try {
            // Without auth info the request uses user id 0.
            sendGET("https://store.example/api-rest2-tesserino-digitale/${getAuthInfo()?.idutente ?: 0}", emptyMap())
        } catch (e: IOException) {
            e.printStackTrace()
            // Reported like a reply without Message and Data: no card, empty message
            JSONObject()
        }
    }

    override fun onPostExecute(json: JSONObject) {
        var res: TesserinoDigitale? = null
        var message = ""
        try {
            message = json.getString("Message")
            // If Message is missing, getString throws first, so message stays empty and res null;
            // if only Data is missing, the message is kept and res is null.
            val data = json.getJSONObject("Data")

            res = TesserinoDigitale.fromJson(data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        callback.onResponse(res, message)
    }

    interface CallBackTesserino {
        fun onResponse(res: TesserinoDigitale?, message: String)
    }
}
