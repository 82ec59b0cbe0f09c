/*
 * Fetches a single shipping address by id, for a third-party account or for the logged-in account,
 * and passes only its "Data" object to the parcel's response. The account and endpoint choice
 * follows the same order as in GetIndirizziSpedizioneTask, with the id appended as the last path
 * segment. onPostExecute needs p, which is set only by doInBackground.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetIndirizzoSpedizioneTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {

    private var p: AsyncTaskParcel? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        // The address id becomes the last path segment; "-1" is used when the caller gave none.
        val id = p!!.params["id"] ?: "-1"
        // Third-party account, if one is set; otherwise the logged-in account is used.
        var diretto: Diretto? = null
        // If the parcel, its instance or its context is null, diretto stays null and the logged-in
        // account decides the endpoint.
        p?.inst?.ctx?.let {
            diretto = getDirettoContoTerzi(it)
        }
        try {
            val obj = if(diretto == null) {
                // Example: an idutente of "5" selects the user endpoint with ID_utente 5. An
                // idutente of null or "0" selects the client endpoint, sending ID_cliente "-1"
                // when idcliente is null.
                if (getAuthInfo()!!.idutente == null || (getAuthInfo()!!.idutente?.toInt()
                        ?: -1) < 1
                ) {
                    sendGET(
                        "https://shop.store.example/api-rest2-cliente-spedizione/$id",
                        mapOf(
                            "ID_cliente" to (getAuthInfo()!!.idcliente?.toInt() ?: -1).toString(),
                            "Limit" to "100"
                        )
                    )
                } else {
                    sendGET(
                        "https://shop.store.example/api-rest2-utente-spedizione/$id",
                        mapOf(
                            "ID_utente" to (getAuthInfo()!!.idutente?.toInt() ?: -1).toString(),
                            "Limit" to "100"
                        )
                    )
                }
            } else {
                // Here the test is ID_utente >= 1, the mirror of the < 1 test in the list task, so
                // both tasks pick the same endpoint for the same third-party account.
                if (diretto!!.ID_utente >= 1) {
                    sendGET(
                        "https://shop.store.example/api-rest2-utente-spedizione/$id",
                        mapOf(
                                "ID_utente" to (diretto!!.ID_utente).toString(),
                                "Limit" to "100"
                        )
                    )
                } else {
                    sendGET(
                        "https://shop.store.example/api-rest2-cliente-spedizione/$id",
                        mapOf(
                            "ID_cliente" to (diretto!!.ID_cliente).toString(),
                            "Limit" to "100"
                        )
                    )
                }
            }
            Log.i("IndSPE", "Finito")
            Log.i("IndSPE", obj.toString())
            return obj
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()}
        return null
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {

            if(jsonObject!!.has("Result") && jsonObject.getBoolean("Result")) {
                // Only the "Data" object is forwarded. If it is missing or is not an object,
                // getJSONObject throws JSONException and the caller gets "Errore interno" instead.
                p!!.response.onSuccess(jsonObject.getJSONObject("Data"))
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
