/*
 * Posts a notification's read flag, together with the push token, to the notify server in the
 * background. The raw response is then passed to the parcel's callback on the main thread.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendPOST
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * Marks a notification read (or unread) for the push token, as its siblings on notify.example.
 */
class NotificheMarkReadTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject {
        p = inputs[0]
        try {
            val map = HashMap<String, String>()
            // token, id and letta are all required params; the !! throws on any missing one.
            map["token"] = p!!.params["token"]!!
            map["id"] = p!!.params["id"]!!
            map["letta"] = p!!.params["letta"]!!
            val data = sendPOST("https://notify.example/push/letta.php", map)
            Log.i("Notifiche", "Finito")
            return data
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return JSONObject()
    }

    /**
     * No Result check is made. Any non-null object, including the empty one returned after an IO
     * or JSON error, goes to onSuccess; a null result makes the !! throw and ends in onFailure.
     */
    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            p!!.response.onSuccess(jsonObject!!)
        } catch (e: Exception) {
            p!!.response.onFailure("Errore connessione internet")
        }
    }
}
