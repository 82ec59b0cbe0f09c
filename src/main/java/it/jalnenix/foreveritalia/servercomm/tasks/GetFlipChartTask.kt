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
    override fun doInBackground(vararg apiCallCompletes: AsyncTaskParcel): JSONObject {
        p = apiCallCompletes[0]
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
        } catch (page: JSONException) {
            page.printStackTrace()}
        return JSONObject()
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            // There is no "Result" check, and doInBackground never returns null. A failed request
            // therefore reaches onSuccess as an empty object, and onFailure runs only if onSuccess
            // itself throws.
            p!!.response.onSuccess(jsonObject!!)
        } catch(page: Exception) {
            p!!.response.onFailure("Errore connessione internet")
        }
    }
}
