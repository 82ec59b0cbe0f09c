/*
 * Looks up registered names in two requests: a login POST whose Token and SSID are written into
 * getAuthInfo(), then a search GET with the parcel's "q" term. doInBackground keeps the parcel in
 * p, and onPostExecute uses it to report the outcome, so the callback gets the whole search JSON
 * on success and a message otherwise.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendGET
import it.jalnenix.foreveritalia.servercomm.sendPOST
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException

class RicercaSponsorTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {

    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg asyncTaskParcels: AsyncTaskParcel): JSONObject? {
        p = asyncTaskParcels[0]

        try {

            val params = HashMap<String, String>()

            params["Username"] = "YOUR_API_USERNAME"
            params["Password"] = "YOUR_API_PASSWORD"

            val json = sendPOST("https://shop.example/api-rest2-login", params)

            // A refused login returns the login reply itself, whose Result is false, so
            // onPostExecute reports the server's Message and no search is sent.
            if (json.getBoolean("Result")) {

                val jsd = json.getJSONObject("Data")
                getAuthInfo()?.token = jsd.getString("Token")
                getAuthInfo()?.SSID = jsd.getString("SSID")

            } else {
                return json
            }

            // Clearing drops Username and Password so the search request carries only its own two
            // fields.
            params.clear()

            params["Tipo_registrazione"] = "cliente"

            // The parcel's params must contain "q"; !! throws otherwise.
            params["Ricerca"] = p?.params?.get("q") !!

            return sendGET("https://shop.example/api-rest2-utility-ricerca-nominativo", params)

        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // null signals a network or parsing error; onPostExecute turns it into the generic
        // connection message.
        return null
    }


    override fun onPostExecute(res: JSONObject?) {

        try {

            if (res != null) {

                if (res.getBoolean("Result")) {
                    p!!.response.onSuccess(res)
                } else {
                    p!!.response.onFailure(res.getString("Message"))
                }

            } else {
                p!!.response.onFailure("Errore connessione internet")
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore connessione internet")
        } catch (e: Exception) {
            p!!.response.onFailure("Errore connessione internet")
        }

    }

}
