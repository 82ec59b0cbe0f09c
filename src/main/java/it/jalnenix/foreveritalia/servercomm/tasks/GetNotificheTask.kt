/*
 * Fetches the notifications for the parcel's token and delivers the reply to its callback, with p
 * keeping the parcel from doInBackground for onPostExecute.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetNotificheTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject {
        p = inputs[0]
        try {
            val map = HashMap<String, String>()
            // A missing token key throws NullPointerException, which falls outside the two catches
            // below.
            map["token"] = p!!.params["token"]!!
            val data = sendGET("https://notify.example/push/notifiche.php", map)
            Log.i("Notifiche", "Finito")
            return data
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Errors yield an empty object rather than null, which onPostExecute still treats as
        // success. onFailure is reached only if the result is null or onSuccess throws.
        return JSONObject()
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            p!!.response.onSuccess(jsonObject!!)
        } catch (e: Exception) {
            p!!.response.onFailure("Errore connessione internet")
        }
    }
}
