/*
 * Fetches a JSON object from a fixed store endpoint and passes it to the parcel's callback.
 * doInBackground saves the parcel in p and returns the reply, or null after an I/O or JSON error.
 * onPostExecute reads p, so it relies on doInBackground having run first.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetModSpedizioneTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null
    /**
     * Only inputs[0] is read, and no query parameters are sent.
     */
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        try {
            val data = sendGET("https://store.example/api-rest2-modalita-spedizione", HashMap())
            Log.i("IndSPE", "Finito")
            Log.i("IndSPE", data.toString())
            return data
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            // A null result throws at !! and reaches the generic catch, so it still ends in
            // onFailure. A missing or false Result reports Message when present, otherwise the
            // fallback text.
            if(jsonObject!!.has("Result") && jsonObject.getBoolean("Result")) {
                p!!.response.onSuccess(jsonObject)
            }
            else {
                p!!.response.onFailure(if (jsonObject.has("Message")) jsonObject.getString("Message") else "Errore interno")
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
