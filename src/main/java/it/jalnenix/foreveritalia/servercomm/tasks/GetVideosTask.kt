/*
 * Requests the video list on a background thread, forwarding optional filters from the parcel. It
 * reports to the parcel's response: the whole reply on success, otherwise the server message or a
 * generic error.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetVideosTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        try {
            // Parcel keys are lowercase and the server's are capitalized. Keys absent from the
            // parcel are simply not sent, so an empty parcel map sends no parameters.
            val params = HashMap<String, String>()
            if (p!!.params.containsKey("tipologia")) {
                params["Tipologia"] = p!!.params["tipologia"]!!
            }
            if (p!!.params.containsKey("offset")) {
                params["Offset"] = p!!.params["offset"]!!
            }

            val obj = sendGET("https://store.example/api-rest2-video", params)
            Log.i("Video", "Finito " + obj.toString(4))
            return obj

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // A null reply makes jsonObject!! throw below, which the generic catch reports as "Errore
        // interno".
        return null
    }


    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            // Example: {"Result":true} goes to onSuccess, {"Result":false,"Message":"x"} fails
            // with "x", and {"Result":false} fails with "Errore interno".
            if (jsonObject!!.has("Result") && jsonObject.getBoolean("Result")) {
                p!!.response.onSuccess(jsonObject)
            } else {
                val errore = if (jsonObject.has("Message")) jsonObject.getString("Message") else "Errore interno"
                p!!.response.onFailure(errore)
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
