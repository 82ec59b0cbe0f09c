/*
 * Downloads the app version descriptor on a background thread and reports it through the parcel's
 * response, either as a decoded VersioneModel or as a fixed error text when the request fails. The
 * parcel is kept in p between the two callbacks.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcelV2
import it.jalnenix.foreveritalia.servercomm.sendGET
import it.jalnenix.foreveritalia.servercomm.models.VersioneModel
import java.io.IOException
import kotlinx.serialization.json.Json
import org.json.JSONException
import org.json.JSONObject

class GetVersioneTask : TurboAsyncTask<AsyncTaskParcelV2<VersioneModel>, Int, JSONObject>() {
    private var p: AsyncTaskParcelV2<VersioneModel>? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcelV2<VersioneModel>): JSONObject? {
        this.p = inputs[0]
        try {

            val result = sendGET("https://updates.example/versione/versione1.json", HashMap())
            Log.i("VERSIONE", result.toString(4))
            return result
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Both IO and JSON errors end here, and onPostExecute treats null as a failure.
        return null
    }

    override fun onPostExecute(res: JSONObject?) {
        if(res != null) {
            // Decoding uses the default Json configuration, so the reply's keys must match
            // VersioneModel's fields.
            p?.response?.onSuccess(Json.decodeFromString(VersioneModel.serializer(), res.toString()))
        } else {
            p?.response?.onFailure("Si è verificato un errore, riprova più tardi")
        }
    }
}
