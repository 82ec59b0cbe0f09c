/*
 * Fetches the featured items for the logged-in account and passes the reply to the parcel's
 * response. doInBackground picks the id parameters from the auth info. On an IOException or
 * JSONException it returns an empty JSONObject instead of null, and because that object has no
 * "Result", onPostExecute reports "Errore interno".
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetEvidenzaTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {

    private var p: AsyncTaskParcel? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject {
        p = inputs[0]
        try {
            val params = hashMapOf<String,String>()

            // The id that does not belong to the logged-in account type is sent as "0"
            if (getAuthInfo()!!.isCliente){
                params["ID_utente"] = "0"
                params["ID_cliente"] = getAuthInfo()!!.idcliente!!
            }

            // This check runs after isCliente, so when both flags are set the user ids overwrite
            // the client ids. When neither flag is set, no id parameters are sent.
            if (getAuthInfo()!!.isUtente){
                params["ID_utente"] = getAuthInfo()!!.idutente!!
                params["ID_cliente"] = "0"
            }
            val obj = sendGET("https://shop.store.example/api-rest2-in-evidenza", params)
            // toString(4) pretty-prints with an indent of four spaces. It can throw JSONException,
            // which the catch below handles.
            Log.i("Evidenza", obj.toString(4))
            Log.i("Evidenza", "Finito")
            return obj
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()}
        return JSONObject()
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {

            if(jsonObject!!.has("Result") && jsonObject.getBoolean("Result")) {
                p!!.response.onSuccess(jsonObject)
            }
            else{ p!!.response.onFailure(if(jsonObject.has("Message"))  jsonObject.getString("Message") else "Errore interno")
            }
        } catch(e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        }
        catch(e: Exception) {
            p!!.response.onFailure("Errore interno")
        }
    }
}
