/*
 * Completes a password reset with two POSTs. The first logs in with fixed API account values to
 * get Token and SSID, which are stored in authInfo. The second sends the new password and the
 * reset code to the reset endpoint for the given username. If the login reply has Result false,
 * that reply is returned as is, so its Message reaches onFailure. onPostExecute reports success
 * with an empty object and never passes on the reply's data.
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

class ResetPasswordFinalizeTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {
    private var parcel:AsyncTaskParcel? = null
    override fun doInBackground(vararg inputs: AsyncTaskParcel) : JSONObject? {
        parcel = inputs[0]
        return try {
            // The same map is reused: clear() drops the login fields before the reset fields are
            // added, so they are not sent with the second request.
            var params = HashMap<String, String>()
            params["Username"] = "YOUR_API_USERNAME"
            params["Password"] = "YOUR_API_PASSWORD"
            val res= sendPOST("https://shop.store.example/api-rest2-login", params)
            if (res.getBoolean("Result")) {
                val info = res.getJSONObject("Data")
                authInfo?.token=info.getString("Token")
                authInfo?.SSID=info.getString("SSID")
                params.clear()
                params["Operazione"] = "Esegui_reset"
                // A missing password or codice throws NullPointerException, which is not one of
                // the caught types.
                params["Password"] = parcel!!.params["password"]!!
                params["Codice_reset"] = parcel!!.params["codice"]!!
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
