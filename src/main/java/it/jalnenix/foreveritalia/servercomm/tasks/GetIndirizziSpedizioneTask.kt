/*
 * Fetches up to 100 shipping addresses, either for a third-party account or for the logged-in
 * account, and passes the reply to the parcel's response. doInBackground first looks up the
 * third-party account through the parcel's context, then chooses between the client and the user
 * address endpoints. onPostExecute forwards the whole reply when "Result" is true and otherwise
 * reports the server's "Message" or "Errore interno". A null reply from a failed request also ends
 * in onFailure.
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

class GetIndirizziSpedizioneTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {

    private var p: AsyncTaskParcel? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]

        // Third-party account, if one is set; otherwise the logged-in account is used.
        var diretto: Diretto? = null
        // When the parcel, its instance or its context is null, no lookup is done and diretto
        // stays null, so the logged-in account is used.
        p?.inst?.ctx?.let {
            diretto = getDirettoContoTerzi(it)
        }

        try {
            val obj = if(diretto == null) {
                // The user endpoint is chosen only for a user id of 1 or more. For example, an
                // idutente of "0" or null falls back to the client endpoint, and ID_cliente is
                // sent as "-1" if idcliente is also null. A non-numeric idutente makes toInt throw
                // NumberFormatException, which neither catch below handles.
                if (getAuthInfo()!!.idutente == null || (getAuthInfo()!!.idutente?.toInt()
                        ?: -1) < 1
                ) {
                    sendGET(
                        "https://shop.store.example/api-rest2-cliente-spedizione",
                        mapOf(
                            "ID_cliente" to (getAuthInfo()!!.idcliente?.toInt() ?: -1).toString(),
                            "Limit" to "100"
                        )
                    )
                } else {
                    sendGET(
                        "https://shop.store.example/api-rest2-utente-spedizione",
                        mapOf(
                            "ID_utente" to (getAuthInfo()!!.idutente?.toInt() ?: -1).toString(),
                            "Limit" to "100"
                        )
                    )
                }
            } else {
                // The same rule applies to the third-party account: an ID_utente below 1 selects
                // the client endpoint with its ID_cliente.
                if ((diretto!!.ID_utente) < 1) {
                    sendGET(
                        "https://shop.store.example/api-rest2-cliente-spedizione",
                        mapOf(
                            "ID_cliente" to (diretto!!.ID_cliente).toString(),
                            "Limit" to "100"
                        )
                    )
                } else {
                    sendGET(
                        "https://shop.store.example/api-rest2-utente-spedizione",
                        mapOf(
                            "ID_utente" to (diretto!!.ID_utente).toString(),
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
                p!!.response.onSuccess(jsonObject)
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
