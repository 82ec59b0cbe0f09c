/*
 * Deletes one item from the user's cart with a DELETE request and reports the reply to
 * parcel.response. The cart id comes from authInfo, or from shared preferences when a third-party
 * order is active. doInBackground catches nothing itself, so a failing request or missing value
 * throws there. On success, onPostExecute passes on the full reply.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.preference.PreferenceManager
import android.util.Log
import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.jalnenix.foreveritalia.servercomm.sendDELETE
import org.json.JSONException
import org.json.JSONObject

class RemoveCarrelloTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var parcel: AsyncTaskParcel? = null
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject {
        parcel = inputs[0]
        // itemid must be present in params and numeric, or doInBackground throws.
        val itemid = parcel!!.params["itemid"]!!.toInt()
        val ctInfo = parcel?.inst?.ctx?.let { getDirettoContoTerzi(it) }
        var idcarrello = authInfo!!.idcarrello
        val idutente = authInfo!!.idutente!!
        val idcliente = authInfo!!.idcliente!!
        if (ctInfo != null) {
            // Third-party orders use their own cart id stored per code
            val context = parcel?.inst?.ctx
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // The key is "CT_" plus the code, so code ABC reads "CT_ABC". With no stored value,
            // the cart id becomes -1.
            idcarrello = prefs.getInt("CT_" + ctInfo.codice, -1)
        }
        val req = sendDELETE(
            "https://shop.store.example/api-rest2-carrello-articolo/" +
                    idcarrello + "/" + itemid,
            mapOf(
                "ID_utente" to idutente,
                "ID_cliente" to idcliente
            )
        )
        Log.i("CarrelloDelete", req.toString())
        return req
    }

    override fun onPostExecute(res: JSONObject?) {
        try {
            // has is checked first, so a reply without Result goes to onFailure instead of
            // throwing. A null res throws at !! and ends in the generic branch.
            if (res!!.has("Result") && res.getBoolean("Result")) {
                parcel!!.response.onSuccess(res)
            } else {
                parcel!!.response.onFailure(
                    if (res.has("Message")) res.getString("Message") else "Errore interno")
            }
        } catch (e1: JSONException) {
            e1.printStackTrace()
            parcel!!.response.onFailure("Errore interno")
        } catch (e: Exception) {
            e.printStackTrace()
            parcel!!.response.onFailure("Errore interno")
        }
    }
}
