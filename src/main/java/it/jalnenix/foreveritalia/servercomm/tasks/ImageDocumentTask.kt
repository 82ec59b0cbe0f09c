/*
 * Uploads an identity photo as a user document on a background thread and reports the server's
 * verdict to the parcel's response. The image content comes from the parcel's "File" entry, while
 * the name, extension and document code are fixed. The target path ends with the client id or the
 * user id from the current auth info.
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

class ImageDocumentTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {
    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        this.p = inputs[0]
        try {

            val postParameters = HashMap<String, String>()
            postParameters["Nome"] = "Fototessera.JPG"
            postParameters["Estensione"] = "JPG"
            postParameters["Codice"] = "DOC_FTE"
            postParameters["Nome_originale"] = "Fototessera.JPG"
            postParameters["File"] = p!!.params["File"]!!

            var id = ""
            // The client id wins when the account is flagged as a client. If neither flag is set,
            // id stays empty and the path ends right after the slash.
            if (getAuthInfo()?.isCliente!!) {
                id += getAuthInfo()!!.idcliente
            } else if (getAuthInfo()?.isUtente!!) {
                id += getAuthInfo()!!.idutente
            }
            val obj = sendPOST("https://store.example/api-rest2-documento-utente/$id", postParameters)
            Log.i("Fototessera", obj.toString())
            return if (obj.getBoolean("Result")) {
                obj
            } else {
                obj
            }

        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // On an empty object, getBoolean("Result") throws JSONException below, which is reported
        // as a connection failure.
        return JSONObject()
    }

    override fun onPostExecute(res: JSONObject?) {
        try {
            // A true Result passes the whole reply to onSuccess. A false one fails with the
            // server's Message, and a missing Message lands in the JSONException branch.
            if (res!!.getBoolean("Result")) {
                p!!.response.onSuccess(res)
            } else {
                p!!.response.onFailure(res.getString("Message"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore connessione internet")
        }catch (e: NullPointerException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore durante il cambio password")
        }
    }
}
