/*
 * Generic callback: success delivers a T, failure a message.
 */
package it.jalnenix.foreveritalia.servercomm

interface ApiCallCompleteV2<T> {
    fun onSuccess(data: T)
    fun onFailure(message: String)
}
