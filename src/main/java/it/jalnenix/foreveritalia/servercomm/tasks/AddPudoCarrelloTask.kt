/*
 * Selects a pickup point for an existing cart by posting the PudoId along with user, customer and
 * cart ids to a URL that ends with the cart id. Any exception during the request yields null.
 * onPostExecute reports null as the generic failure, and passes the server's Message on for a
 * reply without a true Result.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendPOST
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class AddPudoCarrelloTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {

    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        // A missing ID_carrello gives an empty string, so the URL ends with a bare slash.
        var IDcarrello = p!!.params["ID_carrello"] ?: ""

        val map = HashMap<String, String>()
        map["ID_utente"] = p!!.params["ID_utente"] ?: ""
        map["ID_cliente"] = p!!.params["ID_cliente"] ?: ""
        map["PudoId"] = p!!.params["PudoId"] ?: ""

        map["ID_carrello"] = IDcarrello

        return try {
            val obj = sendPOST("https://shop.example/api-rest2-carrello-seleziona-brt-pudo/$IDcarrello", map)
            Log.i("CARRELLO PUDO", obj.toString())
            obj
        } catch (e: Exception)
        {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(res: JSONObject?) {
        try {
            // A null res throws NullPointerException here, which the last catch reports as "Errore
            // interno".
            if (res!!.has("Result") && res.getBoolean("Result"))
                p!!.response.onSuccess(res)
            else
                p!!.response.onFailure(if (res.has("Message")) res.getString("Message") else "Errore interno")
        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        } catch (ex: Exception) {
            ex.printStackTrace()
            p!!.response.onFailure("Errore interno")
        }
    }
}
