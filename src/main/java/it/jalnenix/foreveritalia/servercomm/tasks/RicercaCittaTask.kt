/*
 * Searches for cities matching the query in params q, filtered by the Residenza value and with
 * Estero fixed to no. The search is a single GET with no login first, and the whole reply goes to
 * onSuccess when Result is true.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import java.net.MalformedURLException
import org.json.JSONException
import org.json.JSONObject

class RicercaCittaTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {
    private var parcel: AsyncTaskParcel? = null
    override fun doInBackground(vararg inputs: AsyncTaskParcel) : JSONObject? {
        parcel = inputs[0]
        return try {
            var params = HashMap<String, String>()
            params["Estero"] = "no"
            // Residenza and q must both be in params, or a NullPointerException is thrown, which
            // is outside the caught types.
            params["Residenza"] = parcel!!.params["Residenza"]!!
            params["Ricerca"] = parcel!!.params["q"]!!
            sendGET("https://shop.store.example/api-rest2-utility-ricerca-citta", params)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }
    /**
     * A null res gives the connection message, and so does a reply without Result or Message.
     */
    override fun onPostExecute(res:JSONObject?) {
        try {
                if (res!!.getBoolean("Result"))
                    // The full reply is passed on, not just its Data, so callers read the results
                    // from it themselves.
                    parcel!!.response.onSuccess(res)
                else
                    parcel!!.response.onFailure(res.getString("Message"))
        } catch (e1: JSONException) {
                e1.printStackTrace()
                parcel!!.response.onFailure("Errore connessione internet")
        } catch (e: Exception)
        {
                parcel!!.response.onFailure("Errore connessione internet")
        }
    }
}
