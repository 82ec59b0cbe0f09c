/*
 * Same bundle as AsyncTaskParcel, but with a callback typed by T; missing keys throw.
 */
package it.jalnenix.foreveritalia.servercomm

open class AsyncTaskParcelV2<T>(val response: ApiCallCompleteV2<T>, val inst: ServerApi?, val params: Map<String, String>) {
    operator fun get(k: String): String {
        return params[k]!!
    }
}
