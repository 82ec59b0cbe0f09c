/*
 * Loads the current cart in the background, creating one on the server when no usable id is
 * stored, and hands its Data or an error message to the parcel's callbacks. doInBackground picks
 * the id: the logged user's own cart from auth info, or a third-party cart from the default
 * preferences under "CT_" plus the distributor code when getDirettoContoTerzi returns one.
 * createCart posts the new cart and, on a refusal, stores the reply in refusal, which
 * doInBackground returns in place of the cart. onPostExecute delivers Data on success; on failure
 * it discards the stored own cart before reporting.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.preference.PreferenceManager
import android.util.Log

import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import it.jalnenix.foreveritalia.servercomm.sendGET
import it.jalnenix.foreveritalia.servercomm.sendPOST

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class GetCarrelloTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    /**
     * Set in doInBackground, then read by createCart and onPostExecute, so it must be assigned
     * before either runs.
     */
    private var parcel: AsyncTaskParcel? = null
    // The server's refusal of a new cart, handed to onPostExecute in place of the cart
    private var refusal: JSONObject? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        parcel = inputs[0]

        try {
            // Null whenever there is no context; a non-null value switches every later step to the
            // third-party flow.
            val direttoContoTerzi = if (parcel?.inst?.ctx != null) getDirettoContoTerzi(parcel?.inst?.ctx!!) else null

            if (parcel!!.inst!!.ctx != null) {
                // Refreshes idcarrello from the context's storage before it is read below.
                getAuthInfo()!!.loadCarrello(parcel?.inst?.ctx!!)
            }

            var idCarrello = getAuthInfo()!!.idcarrello

            // Third-party carts are kept in the preferences, keyed by the distributor code
            if (direttoContoTerzi != null) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(parcel?.inst?.ctx)
                // -1 is the default for a missing key, so a distributor with no saved cart falls
                // into creation.
                idCarrello = prefs.getInt("CT_" + direttoContoTerzi.codice, -1)
                Log.i("Carrello", "Conto terzi")

                if (idCarrello <= 0) {
                    // On a refusal createCart returns -1, and that -1 is written below, so the
                    // next run tries creation again.
                    idCarrello = createCart(direttoContoTerzi)

                    val transaction = prefs.edit()
                    transaction.putInt("CT_" + direttoContoTerzi.codice, idCarrello)
                    transaction.commit()
                    transaction.apply()
                }
            }
            // Reached for an own cart with no id, and also after a refused third-party creation,
            // which leaves idCarrello at -1 and calls createCart once more.
            if (idCarrello <= 0) {
                idCarrello = createCart(direttoContoTerzi)

                // createCart has already put the new id into auth info; this persists it.
                if (parcel!!.inst!!.ctx != null) {
                    getAuthInfo()!!.saveCarrello(parcel?.inst?.ctx!!)
                }
            }
            // Any refused creation ends the task here with the server's reply, whose Result is
            // false.
            refusal?.let { return it }

            // A missing user or client id is sent as "0".
            var obj = sendGET("https://api.example/api-rest2-carrello/$idCarrello", mapOf(
                    "ID_utente" to (getAuthInfo()!!.idutente ?: "0"),
                    "ID_cliente" to (getAuthInfo()!!.idcliente ?: "0")
            ))

            // A stored cart the server no longer accepts is replaced by a new one, which is kept
            // and loaded in its place.
            if (!obj.getBoolean("Result")) {
                idCarrello = createCart(direttoContoTerzi)
                if (parcel!!.inst!!.ctx != null) {
                    getAuthInfo()!!.saveCarrello(parcel?.inst?.ctx!!)
                }
                // If the replacement was refused, that reply is returned instead of fetching cart
                // -1.
                obj = refusal ?: sendGET("https://api.example/api-rest2-carrello/$idCarrello", mapOf(
                        "ID_utente" to (getAuthInfo()!!.idutente ?: "0"),
                        "ID_cliente" to (getAuthInfo()!!.idcliente ?: "0")
                ))
            }

            Log.i("Carrello", "Finito")
            Log.i("Carrello", obj.toString())
            return obj
        } catch (exception: IOException) {
            exception.printStackTrace()
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }

        // A null result makes response!! throw in onPostExecute, which the generic catch reports
        // as "Errore interno".
        return null
    }

    /**
     * Posts a new cart and returns its ID_carrello, or -1 after keeping the server's refusal for
     * onPostExecute. Own carts use type "1" with the logged user as holder. Third-party carts use
     * type "7" with the direct's ids as holder, placed by the logged user. Payment mode is "12" in
     * both cases.
     */
    private fun createCart(direttocontoterzi: Diretto?): Int {
        val ret: JSONObject?
        if (direttocontoterzi == null) {
            ret = sendPOST("https://api.example/api-rest2-carrello", mapOf(
                    "ID_utente_intestatario" to (getAuthInfo()!!.idutente ?: ""),
                    "ID_cliente_intestatario" to (getAuthInfo()!!.idcliente ?: ""),
                    "ID_utente" to (getAuthInfo()!!.idutente ?: ""),
                    "ID_cliente" to (getAuthInfo()!!.idcliente ?: ""),
                    "ID_ordine_tipologia" to "1",
                    "ID_modalita_pagamento" to "12"
            ))
        } else {
            ret = sendPOST("https://api.example/api-rest2-carrello", mapOf(
                    "ID_utente_intestatario" to direttocontoterzi.ID_utente.toString(),
                    "ID_cliente_intestatario" to direttocontoterzi.ID_cliente.toString(),
                    "ID_utente" to (getAuthInfo()!!.idutente ?: ""),
                    "ID_cliente" to (getAuthInfo()!!.idcliente ?: ""),
                    "ID_ordine_tipologia" to "7",
                    "ID_modalita_pagamento" to "12"
            ))
        }
        Log.i("Carrello", ret.toString())

        // ID_carrello goes through toString().toInt(), so a numeric 345 and a string "345" both
        // give 345.
        if (ret.getBoolean("Result")) {
            if (direttocontoterzi == null) {
                getAuthInfo()!!.idcarrello = (ret.get("Data") as JSONObject).get("ID_carrello").toString().toInt()
                return getAuthInfo()!!.idcarrello
            } else {
                // Saves the new cart under the same "CT_" key that doInBackground reads, so the
                // next run reuses it.
                val prefs = PreferenceManager.getDefaultSharedPreferences(parcel?.inst?.ctx)

                val transaction = prefs.edit()
                transaction.putInt("CT_" + direttocontoterzi.codice, (ret.get("Data") as JSONObject).get("ID_carrello").toString().toInt())
                transaction.commit()
                transaction.apply()

                return (ret.get("Data") as JSONObject).get("ID_carrello").toString().toInt()
            }
        } else {
            // Never cleared, so a refusal stays set for the rest of this task instance.
            refusal = ret
        }

        return -1
    }

    override fun onPostExecute(response: JSONObject?) {
        try {
            // Both the "Result" key and a true value are needed for success.
            if (response!!.has("Result") && response.getBoolean("Result")) {
                parcel!!.response.onSuccess(response.getJSONObject("Data"))
            } else {
                val direttoContoTerzi = if (parcel?.inst?.ctx != null) getDirettoContoTerzi(parcel?.inst?.ctx!!) else null
                // Only an own cart is dropped and reset to -1; a third-party cart id stays in the
                // preferences.
                if (direttoContoTerzi == null){
                    getAuthInfo()!!.dropCarrello(parcel!!.inst!!.ctx!!)
                    getAuthInfo()!!.idcarrello = -1
                }
                parcel!!.response.onFailure(if (response.has("Message")) response.getString("Message") else "Errore interno")
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
            parcel!!.response.onFailure("Errore interno")
        } catch (exception: Exception) {
            exception.printStackTrace()
            parcel!!.response.onFailure("Errore interno")
        }

    }
}
