/*
 * Callback pair: parsed JSON on success, a message on failure.
 */
package it.jalnenix.foreveritalia.servercomm

import org.json.JSONObject

interface ApiCallComplete {
    fun onSuccess(data: JSONObject)
    fun onFailure(message: String)
}
