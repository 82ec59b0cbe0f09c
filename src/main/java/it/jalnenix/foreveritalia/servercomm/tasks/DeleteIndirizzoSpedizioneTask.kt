/*
 * Deletes a shipping address by id, sending the DELETE to either a user endpoint or a client
 * endpoint. With no third-party Diretto, the endpoint depends on whether the logged-in user id is
 * 1 or more. With a Diretto active, it depends on that party's ID_utente. IOException or
 * JSONException makes doInBackground return null. onPostExecute then hits the !! on null, the
 * general catch handles it, and the result is the generic failure. On success only an empty
 * JSONObject reaches onSuccess.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log

import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.jalnenix.foreveritalia.servercomm.sendDELETE

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class DeleteIndirizzoSpedizioneTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        // A missing id becomes "-1", so the request is still sent with that value in the path.
        var id = p!!.params["id"]
        if (id == null) {
            id = "-1"
        }
        val direttoContoTerzi = p?.inst?.ctx?.let { getDirettoContoTerzi(it) }
        try {
            var res: JSONObject
            // Addresses of registered users and of customers live under different endpoints
            if (direttoContoTerzi == null) {
                // For example, idutente "12" gives 12, which is at least 1, so the user endpoint
                // is used; a null or "0" goes to the client endpoint.
                res = if (authInfo!!.idutente != null
                    && (authInfo!!.idutente?.toInt() ?: -1) >= 1) {
                    sendDELETE("https://store.example/api-rest2-utente-spedizione/" + id, emptyMap())
                } else {
                    sendDELETE("https://store.example/api-rest2-cliente-spedizione/" + id, emptyMap())
                }
            } else {
                // Same threshold as above, applied to the third party's ID_utente.
                res = if (direttoContoTerzi.ID_utente >= 1) {
                    sendDELETE("https://store.example/api-rest2-utente-spedizione/" + id, emptyMap())
                } else {
                    sendDELETE("https://store.example/api-rest2-cliente-spedizione/" + id, emptyMap())
                }
            }
            Log.i("IndSPE", "Finito")
            Log.i("IndSPE", res.toString())
            return res
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Reached only after a caught IOException or JSONException.
        return null
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            if (jsonObject!!.has("Result") && jsonObject.getBoolean("Result")) {
                // The server reply is not passed on; callers get an empty object.
                p!!.response.onSuccess(JSONObject())
            } else {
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
