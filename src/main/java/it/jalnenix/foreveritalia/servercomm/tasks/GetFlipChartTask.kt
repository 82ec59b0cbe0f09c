package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * This task gets a flipchart from the webserver
 */
class GetFlipChartTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {

    private var p: AsyncTaskParcel? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]
        try {
            val params = hashMapOf<String,String>()

            // idcategoria is forwarded only when the caller set it; otherwise the request has no
            // parameters.
            if (p!!.params.containsKey("idcategoria")) {
                params["idcategoria"] = p!!.params["idcategoria"]!!
            }

            val obj = sendGET("https://media.store.example/flipchart/flipchart.php", params)
            Log.i("Flipchart", "Finito")
            return obj
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()}
        return null
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            // There is no "Result" check. A failed request returns null, which fails the !! below
            // and reaches onFailure, as does an exception thrown by onSuccess itself.
            p!!.response.onSuccess(jsonObject!!)
        } catch(e: Exception) {
            p!!.response.onFailure("Errore connessione internet")
        }
    }
}
