/*
 * Fetches one order, whose idordine parameter is appended to the endpoint path, and reports it to
 * the parcel's callback. doInBackground returns null after an I/O or JSON error, and onPostExecute
 * routes the reply by its Result flag.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetOrdineTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        try {
            // No query parameters are sent. The id is concatenated into the path as is, so an
            // idordine of 15 makes the last path segment 15.
            val data = sendGET("https://store.example/api-rest2-ordine/" + p!!.params["idordine"], mapOf())
            Log.i("Carrello", data.toString())
            return data
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    override fun onPostExecute(res: JSONObject?) {
        try {
            // A null res throws at !! and, like a Result that cannot be read as a boolean, ends in
            // onFailure with the fallback message.
            if(res!!.has("Result") && res.getBoolean("Result")) {
                p!!.response.onSuccess(res)
            }
            else {
                p!!.response.onFailure(if (res.has("Message")) res.getString("Message") else "Errore interno")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        } catch (e: Exception) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        }
    }
}
