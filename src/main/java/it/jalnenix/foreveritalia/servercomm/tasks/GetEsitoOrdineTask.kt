/*
 * Fetches order outcomes from the server with a fixed limit of 100 and reports the result to the
 * response held in the caller's parcel. doInBackground stores the parcel in p and returns the
 * parsed reply, or null when an IOException or JSONException occurs. onPostExecute then reads p,
 * so it depends on doInBackground having run first.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * This task gets the order outcome from the server.
 */
class GetEsitoOrdineTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {

    private var p: AsyncTaskParcel? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        // Only the first parcel is used, and this line sits outside the try, so an empty inputs
        // array throws here.
        p = inputs[0]
        try {
            val params = mapOf("Limit" to "100")

            val obj = sendGET("https://shop.store.example/api-rest2-ordine-esito", params)
            Log.i("OrdineEsito", "Finito")
            return obj
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()}
        return null
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {

            // A null reply fails the !! and ends in onFailure, as does a missing, false or
            // non-boolean "Result". Only a "Result" of true passes the whole object to onSuccess.
            if(jsonObject!!.has("Result") && jsonObject.getBoolean("Result")) {
                p!!.response.onSuccess(jsonObject)
            }
            else{ p!!.response.onFailure(if(jsonObject.has("Message"))  jsonObject.getString("Message") else "Errore interno")
            }
        } catch(e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        }
        catch(e: Exception) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        }
    }
}
