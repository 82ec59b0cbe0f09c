/*
 * Adds an item to a shopping cart on the server from a background thread, creating the cart first
 * when no usable id is known. doInBackground takes the cart id from the logged-in account, or for
 * a third-party order from shared preferences keyed by the customer code, then posts the item.
 * createCart calls the server and stores the new id where that id was read from. The field p is
 * set in doInBackground and read by createCart and onPostExecute, so doInBackground must run
 * first. A refused cart creation is kept in refusal and returned in place of the item reply.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.preference.PreferenceManager
import android.util.Log
import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendPOST
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import org.json.JSONException
import org.json.JSONObject

class AddCarrelloTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null
    // The server's refusal of a new cart, handed to onPostExecute in place of the reply
    private var refusal: JSONObject? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        // itemid must be a numeric String, because both the cast and the parseInt below throw on
        // anything else.
        val id = p!!.params["itemid"] as String

        var idItem: Int = Integer.parseInt(id)

        val contoTerzi = p?.inst?.ctx?.getDirettoContoTerzi()

        var carrelloObj = getAuthInfo()!!.idcarrello

        // Orders on behalf of a third party use a cart stored per customer code
        if (contoTerzi != null) {
            val p =
                PreferenceManager.getDefaultSharedPreferences(p?.inst?.ctx)
            // The default -1 means no cart is stored for this customer yet, and the check below
            // then creates one.
            carrelloObj = p.getInt("CT_" + contoTerzi.codice, -1)
        }

        // Any id of zero or below counts as missing. For example, the stored default -1 leads to
        // createCart.
        val carrello = if (carrelloObj <= 0) createCart(contoTerzi) else carrelloObj
        // After a refusal createCart returns -1, so returning here avoids posting the item to cart
        // -1.
        refusal?.let { return it }
        val url = "https://shop.example/api-rest2-carrello-articolo/$carrello/$idItem"

        // Quantity defaults to "1" and missing account ids default to "0".
        val params = mapOf(
            "Quantita" to (p!!.params["quantita"] ?: "1"),
            "ID_utente" to (getAuthInfo()!!.idutente ?: "0"),
            "ID_cliente" to (getAuthInfo()!!.idcliente ?: "0")
        )

        val obj = sendPOST(url, params)
        // On failure retry once with a freshly created cart
        if (obj.has("Result") && !obj.getBoolean("Result")) {
            // If this second creation is refused, the id is -1 and the next line returns the
            // refusal instead of posting.
            val url = "https://shop.example/api-rest2-carrello-articolo/${(createCart(contoTerzi))}/$idItem"
            return refusal ?: sendPOST(url, params)
        }

        return obj
    }

    /**
     * Creates a cart and returns its id, or -1 after keeping the server's refusal for
     * onPostExecute. The holder ids come from the third party when there is one. The requesting ids
     * always come from the logged-in account. Order type is "1" for own orders and "7" for
     * third-party ones.
     */
    private fun createCart(contoTerzi: Diretto?): Int {

        val obj = if (contoTerzi == null) {
            sendPOST(
                "https://shop.example/api-rest2-carrello",
                mapOf(
                    "ID_utente_intestatario" to (getAuthInfo()!!.idutente ?: ""),
                    "ID_cliente_intestatario" to (getAuthInfo()!!.idcliente ?: ""),
                    "ID_utente" to (getAuthInfo()!!.idutente ?: ""),
                    "ID_cliente" to (getAuthInfo()!!.idcliente ?: ""),
                    "ID_ordine_tipologia" to "1",
                    "ID_modalita_pagamento" to "12"
                )
            )
        } else {
            sendPOST(
                "https://shop.example/api-rest2-carrello",
                mapOf(
                    "ID_utente_intestatario" to "${contoTerzi.ID_utente}",
                    "ID_cliente_intestatario" to "${contoTerzi.ID_cliente}",
                    "ID_utente" to (getAuthInfo()!!.idutente ?: ""),
                    "ID_cliente" to (getAuthInfo()!!.idcliente ?: ""),
                    "ID_ordine_tipologia" to "7",
                    "ID_modalita_pagamento" to "12"
                )
            )
        }
        Log.i("Carrello", obj.toString())
        if (obj.getBoolean("Result")) {

            if (contoTerzi == null) {
                // The own cart id is kept in the auth info, which onPostExecute then persists
                // through saveCarrello.
                getAuthInfo()!!.idcarrello =
                    ((obj.get("Data") as JSONObject).get("ID_carrello")).toString().toInt()
                return getAuthInfo()!!.idcarrello
            } else {
                val p =
                    PreferenceManager.getDefaultSharedPreferences(p?.inst?.ctx)
                val editor = p.edit()
                editor.putInt(
                    "CT_" + contoTerzi.codice,
                    ((obj.get("Data") as JSONObject).get("ID_carrello")).toString().toInt()
                )
                editor.commit()
                editor.apply()

                return ((obj.get("Data") as JSONObject).get("ID_carrello")).toString().toInt()
            }

        } else {
            // doInBackground checks this field after each createCart call.
            refusal = obj
            return -1
        }

    }

    override fun onPostExecute(res: JSONObject?) {
        try {
            // A null res throws NullPointerException, which the general catch turns into "Errore
            // interno".
            if (res!!.has("Result") && res.getBoolean("Result"))
            {
                val context = p!!.inst!!.ctx
                if(context != null) {
                    getAuthInfo()!!.saveCarrello(context)
                }
                p!!.response.onSuccess(res)
            }
            else {
                p!!.response.onFailure(if (res.has("Message")) res.getString("Message") else "Errore interno")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        } catch (ex: Exception) {
            ex.printStackTrace()
            p!!.response.onFailure("Errore interno")
        }
    }
}
