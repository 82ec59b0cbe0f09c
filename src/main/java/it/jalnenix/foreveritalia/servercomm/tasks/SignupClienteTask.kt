/*
 * Registers a customer account by POSTing form data from a SignupClienteAsyncTaskParcel, first
 * logging in with fixed credentials when the parcel's inst reports that authentication is
 * incomplete. A successful login writes Token and SSID into getAuthInfo() before the form is sent.
 * doInBackground stores the parcel in p, and onPostExecute reads p to call onSuccess with an empty
 * JSONObject or onFailure with the server's Message or a generic connection text.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.SignupClienteAsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendPOST
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException

class SignupClienteTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {

    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg asyncTaskParcels: AsyncTaskParcel): JSONObject {
        p = asyncTaskParcels[0]

        assert(p is SignupClienteAsyncTaskParcel)
        // The cast sits outside the try, so a parcel of another type throws ClassCastException
        // that none of the catch blocks below handle.
        val data = (p as SignupClienteAsyncTaskParcel).data

        try {

            val params = HashMap<String, String>()

            // Requires inst to be non-null; when it reports isAuthComplete the login request is
            // skipped entirely.
            if(!p!!.inst!!.isAuthComplete) {
                params["Username"] = "YOUR_API_USERNAME"
                params["Password"] = "YOUR_API_PASSWORD"

                val json = sendPOST("https://shop.example/api-rest2-login", params)

                if (json.getBoolean("Result")) {

                    val jsd = json.getJSONObject("Data")
                    getAuthInfo()?.token = jsd.getString("Token")
                    getAuthInfo()?.SSID = jsd.getString("SSID")

                } else {
                    // The failed login reply goes straight back with Result false, so
                    // onPostExecute shows its Message and the signup POST is never sent.
                    return json
                }
            }

            Log.i("API", "Login step1 complete")

            // Clearing keeps the login Username out of the signup body; Password is reassigned
            // below with the user's own value.
            params.clear()

            // CF is mandatory and throws if null; every other text field falls back to "" so each
            // key is always present in the request.
            params["CF"] = data.CF !!
            params["Codice_sponsor"] = data.codice_sponsor ?: ""
            params["Cognome"] = data.cognome ?: ""
            params["Comune"] = data.comune ?: ""
            params["Contatti_Cellulare"] = data.contatti_Cellulare ?: ""
            params["Data"] = data.data ?: ""
            params["Sesso"] = data.sesso ?: ""
            params["Email"] = data.email ?: ""
            params["Nazione"] = data.nazione ?: ""
            params["Nome"] = data.nome ?: ""
            params["PIVA"] = data.PIVA ?: ""
            params["Provincia"] = data.provincia ?: ""
            params["Ragione_sociale"] = data.ragione_sociale ?: ""
            params["Residenza_CAP"] = data.residenza_CAP ?: ""
            params["Residenza_Comune"] = data.residenza_Comune ?: ""
            params["Residenza_Indirizzo"] = data.residenza_Indirizzo ?: ""
            params["Residenza_Nazione"] = data.residenza_Nazione ?: ""
            params["Residenza_Provincia"] = data.residenza_Provincia ?: ""
            params["Residenza_Numero_civico"] = data.residenza_Numero_civico ?: ""


            // The three boolean flags are sent as "1" or "0" strings.
            if(data.accettazione)
                params["Accettazione"] = "1"
            else
                params["Accettazione"] = "0"

            if(data.accettazione2)
                params["Accettazione2"] = "1"
            else
                params["Accettazione2"] = "0"

            if(data.delega_iscritto_da)
                params["Delega_iscritto_da"] = "1"
            else
                params["Delega_iscritto_da"] = "0"

            params["Password"] = data.password ?: ""
            params["Tipo"] = data.tipo ?: ""

            val json = sendPOST("https://shop.example/api-rest2-cliente", params)
            // throws JSONException when the response has no Result field
            json.getBoolean("Result")
            return json

        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // This empty object has no Result, so getBoolean in onPostExecute throws JSONException,
        // reported as a connection failure.
        return JSONObject()
    }


    override fun onPostExecute(res: JSONObject?) {

        try {

            // On success the Data array is only logged and the caller receives an empty
            // JSONObject. A Data value that is not an array also throws JSONException here,
            // reported as a failure.
            if (res!!.getBoolean("Result")) {
                Log.i("signup", res.getJSONArray("Data").toString())
                p!!.response.onSuccess(JSONObject())
            } else {
                // A refusal without a Message field throws JSONException and ends in the generic
                // text instead.
                p!!.response.onFailure(res.getString("Message"))
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore connessione internet")
        } catch (e: Exception) {
            // Catches any other exception, such as a NullPointerException from res or p being
            // null.
            p!!.response.onFailure("Errore connessione internet")
        }

    }

}
