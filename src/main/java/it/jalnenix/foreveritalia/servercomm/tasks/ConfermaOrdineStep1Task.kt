/*
 * Concludes the order for a cart by POSTing the cart, user and client ids plus the parcel's
 * "Piattaforma" value. The cart id comes from the logged-in auth info, or, when a third-party
 * Diretto is active, from a shared-preference entry keyed by that party's code. doInBackground
 * stores the parcel in p so that onPostExecute, which runs after it, can reach the response
 * callback. A true "Result" passes only the "Data" object to onSuccess. Anything else goes to
 * onFailure with the server "Message" or a generic text.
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

class ConfermaOrdineStep1Task : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    /**
     * Set in doInBackground and read by onPostExecute, which gives it the context, params and
     * callback.
     */
    private var p: AsyncTaskParcel? = null

    private var direttocontoterzi: Diretto? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject {
        p = inputs[0]

        // Null when there is no context or no third-party party is active; a non-null value
        // switches the cart source below.
        direttocontoterzi = p?.inst?.ctx?.let { getDirettoContoTerzi(it) }

        var idcarrello = authInfo!!.idcarrello
        val idutente = authInfo!!.idutente!!
        val idcliente = authInfo!!.idcliente!!

        // Orders on behalf of a third party use the cart stored for that party
        if (direttocontoterzi != null) {
            // Key is "CT_" plus the party's code. -1 is returned when nothing was saved for that
            // code, and -1 then goes into both the URL and the body.
            idcarrello = PreferenceManager.getDefaultSharedPreferences(p?.inst?.ctx)
                .getInt("CT_" + direttocontoterzi?.codice, -1)
        }


        val URL =
            "https://store.example/api-rest2-carrello-concludi-ordine/" + idcarrello

        // The same cart id goes in the path and in the ID_carrello field.
        val res = sendPOST(
            URL,
            mapOf(
                "ID_carrello" to idcarrello.toString(),
                "ID_utente" to idutente,
                "ID_cliente" to idcliente,
                "Piattaforma" to p!!.get("Piattaforma")
            )
        )
        Log.i("Conclusione", res.toString())
        return res
    }

    override fun onPostExecute(res: JSONObject?) {
        try {
            // A missing "Result" key counts as failure, just like false.
            if (res!!.has("Result") && res.getBoolean("Result")) {
                p!!.response.onSuccess(res.getJSONObject("Data"))


            } else {
                p!!.response.onFailure(
                    if (res.has("Message"))
                        res.getString("Message")
                    else
                        "Errore interno"
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            // Any other exception, such as a null response, ends in the same generic message.
            p!!.response.onFailure("Errore interno")
        } catch (e: Exception) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        }
    }
}
