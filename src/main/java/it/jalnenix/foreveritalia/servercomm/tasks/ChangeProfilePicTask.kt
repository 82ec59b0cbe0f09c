/*
 * Uploads a profile picture by posting the image data and its file name to a URL that ends with
 * the account identifier. The reply then goes to the parcel's response callback, as in the
 * password change. The parcel is stored in p by doInBackground and read again in onPostExecute.
 * Network and JSON errors produce an empty object, which later fails as a connection error.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendPOST
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException
import java.util.HashMap

class ChangeProfilePicTask : TurboAsyncTask<AsyncTaskParcel, Any, JSONObject>() {

    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg asyncTaskParcels: AsyncTaskParcel): JSONObject {
        p = asyncTaskParcels[0]
        try{
            val map = HashMap<String, String>()
            val filename = p!!.params["filename"]!!
            val immagine = p!!.params["immagine"]!!

            map["File"] = immagine
            map["Nome"] = filename

            // The user id, when present, takes precedence over the customer id
            var identificativo = ""
            // The !! throws NullPointerException if the auth info or the flag is null, and that
            // exception is not caught here.
            if(getAuthInfo()?.isCliente!!)
                identificativo += getAuthInfo()!!.idcliente
            if(getAuthInfo()?.isUtente!!)
                // With both flags set, for example customer 5 and user 9, the identifier is "9".
                // With neither flag set, it stays empty and the URL ends with a slash.
                identificativo = "" + getAuthInfo()!!.idutente

            val jObj = sendPOST("https://shop.example/api-rest2-fototessera/$identificativo", map)
            Log.i("Fototessera", jObj.toString())
            // Only checks the reply: a missing or non-boolean Result throws JSONException, so the
            // reply is replaced with the empty object.
            jObj.getBoolean("Result")
            return jObj

        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return JSONObject()
    }

    /**
     * An empty result throws JSONException, reported as a connection failure. A null result
     * reports a fixed message.
     */
    override fun onPostExecute(res: JSONObject?) {
        try {
            if (res!!.getBoolean("Result"))
                p!!.response.onSuccess(res)
            else
                p!!.response.onFailure(res.getString("Message"))
        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore connessione internet")
        } catch (e: NullPointerException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore durante il cambio password")
        }
    }
}
