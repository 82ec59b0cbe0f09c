/*
 * Carries a callback, an optional api and string parameters; get throws when a key is absent.
 */
package it.jalnenix.foreveritalia.servercomm

open class AsyncTaskParcel(val response: ApiCallComplete, val inst: ServerApi?, val params: Map<String, String>) {
    operator fun get(k: String): String {
        return params[k]!!
    }
}
