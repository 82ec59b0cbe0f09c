/*
 * On successful authentication, starts ProfiloTask with the same parcel and reloads the stored
 * cart id; api.ctx must be non-null. Failures are only logged.
 */
package it.jalnenix.foreveritalia.servercomm

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.tasks.ProfiloTask
import org.json.JSONObject

class DoAuthParcelCallback(private val parcel: AsyncTaskParcel, private val api: ServerApi) : ApiCallComplete {
    override fun onSuccess(data: JSONObject) {
        ProfiloTask().execute(parcel)
        authInfo?.loadCarrello(api.ctx!!)

    }

    override fun onFailure(message: String) {
        Log.e("preauth", message)
    }
}
