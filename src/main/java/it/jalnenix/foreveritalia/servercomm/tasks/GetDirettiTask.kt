/*
 * Loads the logged user's distributors, optionally narrowed by a "phrase" parameter, and decodes
 * each Data entry into a Diretto with kotlinx.serialization. A reply with Result false gives an
 * empty array, which onPostExecute delivers as success like any other; onFailure runs only for a
 * null result. Exceptions from the request or decoding are not caught here.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log

import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcelV2
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import it.jalnenix.foreveritalia.servercomm.sendGET

import kotlinx.serialization.json.Json

class GetDirettiTask : TurboAsyncTask<AsyncTaskParcelV2<Array<Diretto>>, Int, Array<Diretto>?>() {
    private var parcel: AsyncTaskParcelV2<Array<Diretto>>? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcelV2<Array<Diretto>>): Array<Diretto> {
        parcel = inputs[0]

        val params = hashMapOf<String, String>()

        parcel?.params?.get("phrase")?.also { phrase ->
            params["phrase"] = phrase
        }

        // Without auth info the path uses user id 0.
        val returned = sendGET("https://api.example/api-rest2-diretti/${getAuthInfo()?.idutente ?: 0}", params)

        Log.d("GET DIRETTI", returned.toString())

        if (returned.getBoolean("Result")) {
            val diretti = mutableListOf<Diretto>()
            val jarray = returned.getJSONArray("Data")

            for (i in 0 until jarray.length()) {
                // Each org.json object is turned back into text because the kotlinx decoder reads
                // strings, not org.json trees.
                diretti.add(Json.Default.decodeFromString(Diretto.serializer(), jarray.getJSONObject(i).toString()))
            }

            return diretti.toTypedArray()
        }

        return arrayOf()
    }

    override fun onPostExecute(res: Array<Diretto>?) {
        res?.let { data ->
            parcel?.response?.onSuccess(data)
        } ?: parcel?.response?.onFailure("Errore connessione internet")
    }
}
