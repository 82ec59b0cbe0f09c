/*
 * Exchanges the stored refresh token for a new access token and refresh token by POST, saves the
 * pair through parcel.inst.storeCredentials, updates the shared authInfo, and then reports the
 * outcome to parcel.response. doInBackground keeps the parcel in a field so that onPostExecute can
 * reach the same callbacks. On success, onPostExecute passes on only the Data object.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.jalnenix.foreveritalia.servercomm.sendPOST
import java.io.IOException
import java.net.MalformedURLException
import org.json.JSONException
import org.json.JSONObject

class RefreshTokenTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {
    /**
     * This is set at the start of doInBackground, and onPostExecute dereferences it with !!, so
     * doInBackground must run first.
     */
    private var parcel:AsyncTaskParcel? = null
    override fun doInBackground(vararg inputs: AsyncTaskParcel) : JSONObject {
        parcel = inputs[0]
        return try {
            val params = HashMap<String, String>()
            // authInfo must already be set, because the catches below cover only URL, I/O and JSON
            // errors.
            params["RefreshToken"] = authInfo!!.refreshToken
            val res= sendPOST("https://shop.store.example/api-rest2-refresh-token", params)
            // The response carries the new tokens, so only the outcome is logged
            Log.e("refreshtask", "Result: " + res.optBoolean("Result"))
            if (res.getBoolean("Result")) {
                // Both tokens are read before anything is stored, so a reply missing either key
                // throws JSONException and leaves the stored credentials and authInfo unchanged.
                val token= res.getJSONObject("Data").get("TokenMobile").toString()
                val refToken=res.getJSONObject("Data").get("RefreshToken").toString()
                // A null id is stored as 0, and a non-numeric one throws NumberFormatException.
                parcel!!.inst!!.storeCredentials(
                    token = token,
                    refreshtoken=refToken,
                    idutente = authInfo!!.idutente?.toInt() ?: 0,
                    idcliente = authInfo!!.idcliente?.toInt() ?: 0
                )
                // The in-memory copy is updated after saving, so later requests in this process
                // use the new token.
                authInfo!!.token = token
                authInfo!!.refreshToken = refToken
            }
            res
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            // Any network or parse failure returns an empty object, which onPostExecute reports as
            // a connection failure.
            JSONObject()
        } catch (e: IOException) {
            e.printStackTrace()
            JSONObject()
        } catch (e: JSONException) {
            e.printStackTrace()
            JSONObject()
        }  
    }
    override fun onPostExecute(res:JSONObject?) {
        try {
                // When Result is true, only the Data object goes to onSuccess, not the whole
                // reply.
                if (res!!.getBoolean("Result")) {
                    val data = res.getJSONObject("Data")
                    parcel!!.response.onSuccess(data)
                }
                else
                    parcel!!.response.onFailure(res.getString("Message"))
        } catch (e1: JSONException) {
                e1.printStackTrace()
                parcel!!.response.onFailure("Errore connessione internet")
        } catch (e: Exception)
        {
                // A null res lands here through the !! and gets the same connection message.
                parcel!!.response.onFailure("Errore connessione internet")
        }
    }
}
