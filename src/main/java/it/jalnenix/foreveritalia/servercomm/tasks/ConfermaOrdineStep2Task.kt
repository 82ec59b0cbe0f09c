/*
 * Tells the server that an order has been paid. It posts the transaction id, shop token, cart and
 * order ids from the parcel's params, plus the logged-in user and client ids. The payer name and
 * payment-details name are added only when present. When "Result" is true, onPostExecute clears
 * the cart that was used before it reports success: the auth info's own cart for normal purchases,
 * or the "CT_" preference entry for a third-party order. Failures report the server "Message" or a
 * generic text.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.preference.PreferenceManager
import android.util.Log

import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import it.jalnenix.foreveritalia.servercomm.sendPOST

import org.json.JSONException
import org.json.JSONObject

/**
 * AsyncTask che permette di conclure l'ordine
 */

class ConfermaOrdineStep2Task : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null

    /**
     * Captured in doInBackground so that onPostExecute knows which cart to clear after a
     * successful payment.
     */
    private var direttocontoterzi: Diretto? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject {
        p = inputs[0]
        direttocontoterzi = p?.inst?.ctx?.let { getDirettoContoTerzi(it) }

        val idutente = authInfo!!.idutente!!
        val idcliente = authInfo!!.idcliente!!

        // The four keys read with !! must be present, or doInBackground throws before any request
        // is sent.
        val params = p!!.params

        val res = sendPOST(
            "https://store.example/api-rest2-ordine-notifica-pagamento/" + params["ID_ordine"],
            mutableMapOf(
                "Transaction_id" to params["Transaction_id"]!!,
                "Shop_token" to params["Shop_token"]!!,
                "ID_carrello" to params["ID_carrello"]!!,
                "ID_utente" to idutente,
                "ID_cliente" to idcliente,
                "ID_ordine" to params["ID_ordine"]!!
            ).also {
                if (params["Payer_name"] != null) {
                    // The payer name is sent under the key "PayerName", not under its param name
                    // "Payer_name".
                    it["PayerName"] = params["Payer_name"]!!
                }

                if (params["Payment_details_name"] != null) {
                    it["Payment_details_name"] = params["Payment_details_name"]!!
                }



            }
        )
        Log.i("Notifica", res.toString())
        return res
    }

    override fun onPostExecute(res: JSONObject?) {
        try {
            if (res!!.has("Result") && res.getBoolean("Result")) {

                // This matches how Step1 picks the cart. A third-party order used the cart stored
                // under "CT_" plus the code, so that entry is removed instead of dropping the
                // user's own cart.
                if (direttocontoterzi == null)
                //acquisti normali
                    p!!.inst!!.ctx?.let { authInfo!!.dropCarrello(it) }
                else {
                    //ordine contoterzi
                    val prefs = PreferenceManager.getDefaultSharedPreferences(p?.inst?.ctx)
                    val editor = prefs.edit()
                    editor.remove("CT_" + direttocontoterzi?.codice)
                    // commit writes the removal synchronously, so the entry is gone before
                    // onSuccess runs.
                    editor.commit()
                    editor.apply()
                }

                // Unlike Step1, this passes the whole response, not just its "Data".
                p!!.response.onSuccess(res)

                return
            } else {
                p!!.response.onFailure(if (res.has("Message")) res.getString("Message") else "Errore interno")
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
