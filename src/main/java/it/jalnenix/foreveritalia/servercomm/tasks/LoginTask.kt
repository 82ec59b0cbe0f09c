/*
 * Signs a user in with username and password on a background thread and, when the server accepts
 * the credentials, stores the tokens and ids before reporting back. doInBackground saves the
 * mobile token and refresh token through the parcel's instance and into the shared auth info.
 * onPostExecute then reads that stored token back while completing authentication with the role
 * and access token from the same reply. The order matters, because the main-thread step depends on
 * state written by the background step.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendPOST
import java.io.IOException
import java.net.MalformedURLException
import org.json.JSONException
import org.json.JSONObject

class LoginTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {
    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg asyncTaskParcels: AsyncTaskParcel): JSONObject? {
        p = asyncTaskParcels[0]
        try {

            val params = HashMap<String, String>()
            params["Username"] = p!!.get("username")
            params["Password"] = p!!.get("password")

            val response = sendPOST("https://store.example/api-rest2-login-utenza", params)
            // Tokens are stored only when both Result and Credenziali_corrette are true; otherwise
            // the reply is returned untouched for onPostExecute to report.
            if (response.getBoolean("Result") && response.getJSONObject("Data").getBoolean("Credenziali_corrette")) {
                val token = response.getJSONObject("Data").get("TokenMobile").toString()
                val refreshToken = response.getJSONObject("Data").get("RefreshToken").toString()
                val data = response.getJSONObject("Data")
                // A missing id is stored as 0, so an account with only a client id gets idUtente
                // 0.
                val idCliente = if (data.has("ID_cliente")) data.getInt("ID_cliente") else 0
                val idUtente = if (data.has("ID_utente")) data.getInt("ID_utente") else 0

                p!!.inst!!.storeCredentials(token, refreshToken, idUtente, idCliente)
                getAuthInfo()!!.token = token
                getAuthInfo()!!.refreshToken = refreshToken
            }
            return response
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // On an empty object, getBoolean("Result") throws JSONException in onPostExecute, which
        // reports a connection failure.
        return JSONObject()
    }


    override fun onPostExecute(res: JSONObject?) {
        try {
            if (res!!.getBoolean("Result")) {
                val jsonObject = res.getJSONObject("Data")
                if (!jsonObject.getBoolean("Credenziali_corrette")) {
                    p!!.response.onFailure("Username o password non validi")

                    return
                } else {
                    var qualifica = ""
                    var type = -1
                    // Without a Qualifica, or with it set to JSON null, type stays -1 and
                    // qualifica stays empty; with {"Codice":2,"Tipo_utente":"T"} they become 2 and
                    // "T".
                    if (jsonObject.has("Qualifica") && !jsonObject.isNull("Qualifica")) {
                        type = jsonObject.getJSONObject("Qualifica").getInt("Codice")
                        qualifica = jsonObject.getJSONObject("Qualifica").getString("Tipo_utente")
                    }

                    if (getAuthInfo() != null) {
                        val ssid: String? = getAuthInfo()!!.SSID
                        // This is the token stored in doInBackground, which runs before this
                        // method.
                        val token: String? = getAuthInfo()!!.token
                        // A missing id is 0, as in doInBackground.
                        val idCliente = jsonObject.optInt("ID_cliente").toString() + ""
                        val idUtente: String? = jsonObject.optInt("ID_utente").toString() + ""
                        // A reply without Token throws here and is reported as a connection error,
                        // even though doInBackground has already stored the tokens.
                        val accessToken = jsonObject.getString("Token")
                        getAuthInfo()!!.authComplete(ssid, token, idCliente, idUtente, accessToken, type, qualifica, "")
                    }

                    // If auth info is absent, authentication is not completed, but onSuccess is
                    // still called with Data.
                    p!!.response.onSuccess(jsonObject)
                }
            } else {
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
