/*
 * Fetches the news list with a GET on a background thread and reports it on the main thread.
 * doInBackground saves the parcel in p and returns the response, and onPostExecute hands the whole
 * object to the parcel's callback.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the news list; onSuccess receives the whole response, whose "Data" is the array.
 */
class NewsTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        try {
            val obj = sendGET("https://store.example/api-rest2-news", HashMap())
            Log.i("News", "Finito")
            return obj
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // After an IO or JSON error this empty object has no Result, so onPostExecute reports
        // Errore interno.
        return JSONObject()
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            // null comes after a failed token refresh
            if (jsonObject != null && jsonObject.has("Result") && jsonObject.getBoolean("Result")) {
                p!!.response.onSuccess(jsonObject)
            } else {
                // A refused call carries the server's Message when one is present.
                val errore = if (jsonObject != null && jsonObject.has("Message")) jsonObject.getString("Message") else "Errore interno"
                p!!.response.onFailure(errore)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        }
    }
}
