/*
 * Sends a cart update for the current user as an HTTP PUT and routes the JSON reply to the
 * parcel's callback. doInBackground runs on the worker thread started by TurboAsyncTask, and
 * onPostExecute runs afterwards on the main thread.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.preference.PreferenceManager
import android.util.Log
import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendPUT
import java.io.IOException
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

class UpdateCarrelloTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject?>() {
    /**
     * Kept so that onPostExecute, which gets only the result, can reach the parcel's response
     * callback.
     */
    private var p: AsyncTaskParcel? = null

    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        val p = inputs[0]
        this.p = p

        val params = HashMap<String, String>()

        val ct = p?.inst?.ctx?.let { getDirettoContoTerzi(it) }

        var idcarrello = getAuthInfo()!!.idcarrello
        // When getDirettoContoTerzi gives an account, its cart id comes from preferences under
        // "CT_" plus its codice, or -1 if none is stored.
        if (ct != null) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(p?.inst?.ctx)
            idcarrello = prefs.getInt("CT_" + ct.codice, -1)
        }

        params["ID_utente"] = getAuthInfo()!!.idutente ?: "0"
        params["ID_cliente"] = getAuthInfo()!!.idcliente ?: "0"
        // Added after the defaults, so parcel params with the same keys replace them.
        params.putAll(p?.params ?: emptyMap())

        try {
            val json = sendPUT("https://shop.store.example/api-rest2-carrello/$idcarrello", params)
            Log.i("Carrello", "Finito")
            Log.i("Carrello", json.toString())
            return json
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            // A null reply throws here and ends in onFailure("Errore interno").
            if (jsonObject!!.has("Result") && jsonObject.getBoolean("Result")) {
                p!!.response.onSuccess(jsonObject)
            } else {
                p!!.response.onFailure(if (jsonObject.has("Message")) jsonObject.getString("Message") else "Errore interno")

            }
        } catch (e1: JSONException) {
            e1.printStackTrace()
            p!!.response.onFailure("Errore interno")
        } catch (e1: Exception) {
            e1.printStackTrace()
            p!!.response.onFailure("Errore interno")
        }

    }
}
