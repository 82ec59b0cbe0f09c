/*
 * Fetches the available payment methods with no query parameters and passes the whole reply to the
 * parcel's response when its "Result" is true; otherwise it reports the server's "Message" or
 * "Errore interno". doInBackground returns null on an IOException or JSONException, and that null
 * fails the !! in onPostExecute, so it is also reported as "Errore interno".
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetModPagamentoTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {

    private var p: AsyncTaskParcel? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        try {
            val obj = sendGET("https://shop.store.example/api-rest2-modalita-pagamento", hashMapOf())
            Log.i("IndSPE", "Finito")
            Log.i("IndSPE", obj.toString())
            return obj
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()}
        return null
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {

            // A reply with no "Result" key is treated as a failure, the same as a "Result" of
            // false.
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
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        }
    }
}
