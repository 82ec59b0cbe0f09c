/*
 * Loads the info-meeting calendar with a GET, optionally narrowed by user and client ids taken
 * from the parcel's params. doInBackground logs the reply and returns it. Any IOException or
 * JSONException makes it return an empty object instead. onPostExecute passes the whole reply to
 * onSuccess when "Result" is true. Otherwise it reports the server "Message" or "Errore interno".
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log

import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET

import java.io.IOException
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class GetCalendarioTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject {
        p = inputs[0]
        try {
            val ID_utente: String? = p?.params?.get("ID_utente")
            val ID_cliente: String? = p?.params?.get("ID_cliente")

            val ps: MutableMap<String, String> = HashMap()

            // Both ids are sent only when both are known
            if (ID_utente != null && ID_cliente != null) {
                ps["ID_utente"] = ID_utente
                ps["ID_cliente"] = ID_cliente
            }
            val res = sendGET("https://store.example/api-rest2-calendario-infomeeting", ps)

            Log.i("Voucher", "Finito")
            // toString(4) pretty-prints with four-space indentation. It can throw JSONException,
            // which is caught below and replaces even a good reply with an empty one.
            Log.d("Voucher", res.toString(4))



            return res
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The empty object lacks "Result", so onPostExecute takes the failure branch with the
        // generic message.
        return JSONObject()
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            if (jsonObject!!.has("Result") && jsonObject.getBoolean("Result")) {

                p?.response?.onSuccess(jsonObject)

            } else {
                p?.response?.onFailure(
                    if (jsonObject.has("Message")) jsonObject.getString("Message") else "Errore interno"
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        } catch (e: Exception) {
            p!!.response.onFailure("Errore interno")
        }
    }
}
