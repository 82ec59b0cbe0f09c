/*
 * Fetches one article by id with a GET. The whole reply goes to the parcel's callback when
 * "Result" is true; otherwise the server "Message" or a generic text does. Network or JSON errors
 * make doInBackground return an empty object, which fails the "Result" check. Callbacks are called
 * through safe calls, so nothing is reported if p was never set.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log

import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET

import java.io.IOException
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class GetArticoloTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject {
        p = inputs[0]
        try {
            // A missing "id_articolo" leaves the URL ending in a bare slash.
            val id = p?.params?.get("id_articolo") ?: ""
            val res = sendGET("https://store.example/api-rest2-articolo/" + id, HashMap())
            Log.i("Prodotti", res.toString())
            return res
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // An empty object has no "Result" key, so onPostExecute reports "Errore interno".
        return JSONObject()
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            if (jsonObject!!.has("Result") && jsonObject.getBoolean("Result")) {

                p?.response?.onSuccess(jsonObject)
            } else {
                p?.response?.onFailure(
                    if (jsonObject.has("Message")) jsonObject.getString("Message") else "Errore interno"
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            p?.response?.onFailure("Errore interno")
        } catch (e: Exception) {
            p?.response?.onFailure("Errore interno")
        }
    }
}
