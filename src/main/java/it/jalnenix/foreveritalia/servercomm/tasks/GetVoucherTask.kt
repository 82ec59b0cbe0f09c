/*
 * Fetches vouchers for a user and client on a background thread and passes the reply to the
 * parcel's response. A true Result means success, and anything else becomes a failure message
 * taken from the reply or a generic one.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetVoucherTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        try {
            val idUtente = p?.params?.get("ID_utente")
            val idCliente = p?.params?.get("ID_cliente")

            val params = HashMap<String, String>()
            // The two ids are sent only as a pair; if either is missing, the request goes out
            // without parameters.
            if (idUtente != null && idCliente != null) {
                params["ID_utente"] = idUtente
                params["ID_cliente"] = idCliente
            }

            val obj = sendGET("https://store.example/api-rest2-voucher", params)
            Log.i("Voucher", "Finito")
            Log.d("Voucher", obj.toString(4))
            return obj

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // An empty object has no Result, so onPostExecute takes the failure branch with "Errore
        // interno".
        return JSONObject()
    }


    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            if (jsonObject!!.has("Result") && jsonObject.getBoolean("Result")) {
                // If the parcel or its response is missing, no callback is made on either branch.
                if (p != null && p?.response != null)
                    p!!.response.onSuccess(jsonObject)
            } else {
                if (p != null && p?.response != null) {
                    val errore = if (jsonObject.has("Message")) jsonObject.getString("Message") else "Errore interno"
                    p!!.response.onFailure(errore)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        } catch (e: Exception) {
            p!!.response.onFailure("Errore interno")
        }
    }
}
