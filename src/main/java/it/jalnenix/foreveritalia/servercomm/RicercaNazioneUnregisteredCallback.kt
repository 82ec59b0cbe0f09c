/*
 * Callback that ignores both outcomes; the success and failure bodies are empty.
 */
package it.jalnenix.foreveritalia.servercomm

import org.json.JSONObject

class RicercaNazioneUnregisteredCallback : ApiCallComplete {
    override fun onSuccess(data: JSONObject) {

    }

    override fun onFailure(message: String) {

    }
}
