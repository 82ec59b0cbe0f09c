/*
 * Searches for countries matching the query in params q. It logs in with fixed API account values,
 * stores the returned Token and SSID in authInfo, and then sends a GET to the country search
 * endpoint. The GET reply, or the login reply when login fails, reaches onPostExecute. That method
 * passes the whole object to onSuccess when Result is true and its Message to onFailure otherwise.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.jalnenix.foreveritalia.servercomm.sendGET
import it.jalnenix.foreveritalia.servercomm.sendPOST
import java.io.IOException
import java.net.MalformedURLException
import org.json.JSONException
import org.json.JSONObject

class RicercaNazioneTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {
    private var parcel: AsyncTaskParcel? = null
    override fun doInBackground(vararg inputs: AsyncTaskParcel) : JSONObject? {
        parcel = inputs[0]
        return try {
            var params = HashMap<String, String>()
            params["Username"] = "YOUR_API_USERNAME"
            params["Password"] = "YOUR_API_PASSWORD"
            val res= sendPOST("https://shop.store.example/api-rest2-login", params)
            if (res.getBoolean("Result")) {
                val info = res.getJSONObject("Data")
                authInfo?.token=info.getString("Token")
                authInfo?.SSID=info.getString("SSID")
                // Clearing the map removes Username and Password, so only Ricerca goes out with
                // the GET.
                params.clear()
                params["Ricerca"] = parcel!!.params["q"]!!
                // also logs the reply and still returns it as the value of the if branch, and so
                // of the try.
                sendGET("https://shop.store.example/api-rest2-utility-ricerca-nazione", params).also {
                    Log.i("Rircerca", it.toString())
                }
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
                parcel!!.response.onSuccess(res)
            }
            else
                parcel!!.response.onFailure(res.getString("Message"))
        } catch (e1: JSONException) {
            e1.printStackTrace()
            // A null res, or a reply lacking Result or Message, ends here with the connection
            // message.
            parcel!!.response.onFailure("Errore connessione internet")
        } catch (e: Exception)
        {
            parcel!!.response.onFailure("Errore connessione internet")
        }
    }
}
