/*
 * Requests a password reset code for a username. A login POST with fixed API account values
 * returns Token and SSID, which are stored in authInfo. A second POST with Operazione
 * Richiedi_reset then asks the server to send the code through the channel named in params type. A
 * failed login returns its own reply, and each caught exception returns null. onPostExecute turns
 * the result into either onSuccess with an empty object or onFailure with a message.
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

class ResetPasswordTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {
    private var parcel:AsyncTaskParcel? = null
    override fun doInBackground(vararg inputs: AsyncTaskParcel) : JSONObject? {
        parcel = inputs[0]
        return try {
            var params = HashMap<String, String>()
            params["Username"] = "YOUR_API_USERNAME"
            params["Password"] = "YOUR_API_PASSWORD"
            val res= sendPOST("https://shop.store.example/api-rest2-login", params)
            if (res.getBoolean("Result")) {
                val info = res.getJSONObject("Data")
                // With a null authInfo, authInfo?. skips these assignments silently, and the reset
                // request still goes out.
                authInfo?.token=info.getString("Token")
                authInfo?.SSID=info.getString("SSID")
                params.clear()
                params["Operazione"] = "Richiedi_reset"
                // type must be present in params. Richiedi_reset is the first step of the reset,
                // and ResetPasswordFinalizeTask sends Esegui_reset with the received code.
                params["Invia_codice_a"] = parcel!!.params["type"]!!
                val finalRes=sendPOST("https://shop.store.example/api-rest2-password-reset/"+parcel!!.params["username"],params)
                Log.i("resetpwd","Done")
                return finalRes
            }
            else
                res
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            null
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }
    /**
     * A null res reaches the generic branch with the connection message, and so does a reply
     * lacking Result or Message, through the JSONException branch.
     */
    override fun onPostExecute(res:JSONObject?) {
        try {
            if (res!!.getBoolean("Result")) {
                parcel!!.response.onSuccess(JSONObject())
            }
            else
                parcel!!.response.onFailure(res.getString("Message"))
        } catch (e1: JSONException) {
            e1.printStackTrace()
            parcel!!.response.onFailure("Errore connessione internet")
        } catch (e: Exception)
        {
            parcel!!.response.onFailure("Errore connessione internet")
        }
    }
}
