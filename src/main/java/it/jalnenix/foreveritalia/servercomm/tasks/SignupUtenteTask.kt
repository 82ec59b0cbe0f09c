/*
 * Registers a user account: when the parcel's inst reports authentication incomplete, a login POST
 * with fixed credentials stores Token and SSID through getAuthInfo(), then the form from a
 * SignupUtenteAsyncTaskParcel is POSTed to the user endpoint. doInBackground keeps the parcel in
 * p; onPostExecute reads it to call onSuccess with an empty JSONObject or onFailure with the
 * server's Message or a generic connection text.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.SignupUtenteAsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendPOST
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException

class SignupUtenteTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {

    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg asyncTaskParcels: AsyncTaskParcel): JSONObject? {
        p = asyncTaskParcels[0]

        assert(p is SignupUtenteAsyncTaskParcel)
        // A parcel of another type fails this cast with ClassCastException before the try is
        // entered.
        val data = (p as SignupUtenteAsyncTaskParcel).data

        try {

            val params = HashMap<String, String>()

            if(!p!!.inst!!.isAuthComplete) {
                params["Username"] = "YOUR_API_USERNAME"
                params["Password"] = "YOUR_API_PASSWORD"

                val json = sendPOST("https://shop.example/api-rest2-login", params)

                if (json.getBoolean("Result")) {

                    val jsd = json.getJSONObject("Data")
                    getAuthInfo()?.token = jsd.getString("Token")
                    getAuthInfo()?.SSID = jsd.getString("SSID")

                } else {
                    // Returns the refused login reply, so its Message reaches onFailure and no
                    // signup is attempted.
                    return json
                }
            }

            Log.i("API", "Login step1 complete")

            // Clearing removes the login Username; the Password key is refilled below with the
            // user's password.
            params.clear()

            // CF must be non-null or !! throws. Codice_sponsor and Tipo_utente are copied without
            // a fallback, while every other text field defaults to "" so its key is always sent.
            params["CF"] = data.CF !!
            params["Codice_sponsor"] = data.codice_sponsor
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


            // Each boolean flag becomes "1" when true and "0" when false.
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
            params["Tipo_utente"] = data.tipo_utente
            params["Firma_digitale"] = data.firma_digitale ?: ""

            val json = sendPOST("https://shop.example/api-rest2-utente", params)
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

        // A null result makes res!! throw in onPostExecute; that NullPointerException is caught by
        // the general handler and reported as a connection error.
        return null
    }


    override fun onPostExecute(res: JSONObject?) {
        try {

            // Success requires Data to parse as a JSON array; the array is only logged, and
            // anything else throws JSONException and is reported as failure.
            if (res!!.getBoolean("Result")) {
                Log.i("signup", res.getJSONArray("Data").toString())
                p!!.response.onSuccess(JSONObject())
            } else {
                // A refused request lacking Message throws JSONException, so the generic text is
                // reported instead.
                p!!.response.onFailure(res.getString("Message"))
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore connessione internet")

        } catch (e: Exception) {
            p!!.response.onFailure("Errore connessione internet")
        }

    }

}
