/*
 * After a successful picture update, starts ProfiloTask with a new AuthCompleteProfile callback
 * and empty parameters; api.ctx must be non-null. Failures are ignored.
 */
package it.jalnenix.foreveritalia.servercomm

import it.jalnenix.foreveritalia.servercomm.tasks.ProfiloTask
import org.json.JSONObject

class UpdateProfilePicCallback(private val api: ServerApi) : ApiCallComplete {
    override fun onSuccess(data: JSONObject) {
        val parcel = AsyncTaskParcel(ServerApi.AuthCompleteProfile(api.ctx!!, api), api, mapOf())
        ProfiloTask().execute(parcel)
    }

    override fun onFailure(message: String) {

    }
}
