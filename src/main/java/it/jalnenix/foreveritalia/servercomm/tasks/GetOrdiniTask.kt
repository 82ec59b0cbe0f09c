/*
 * Requests the order list for the identity returned by getAuthInfo, asking for descending order
 * and a limit of 100, and passes the reply to the parcel's callback. The parcel's params are
 * unused, and p only supplies the callback for onPostExecute.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetOrdiniTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        try {
            // getAuthInfo must be non-null, or !! throws a NullPointerException that the catches
            // below miss. A null idutente or idcliente is sent as "0": for example, idutente null
            // and idcliente 12 send ID_utente=0 and ID_cliente=12.
            val data = sendGET("https://store.example/api-rest2-ordine",
                mapOf("ID_utente" to (getAuthInfo()!!.idutente ?: "0"),
                    "ID_cliente" to (getAuthInfo()!!.idcliente ?: "0"),
                    "Order_by_ordering" to "DESC",
                    "Limit" to "100"))
            Log.i("Carrello", "Finito")
            Log.i("Carrello", data.toString())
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
            // A null result from doInBackground or a non-boolean Result ends in onFailure with the
            // fallback text, while a false Result forwards Message if present.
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
