package it.jalnenix.foreveritalia.servercomm.tasks

/**
 * Raised by sendGET/sendPOST/sendPUT/sendDELETE on HTTP 401, carrying the error body; TurboAsyncTask
 * catches it, refreshes the token and retries the call.
 */
class RefreshRequiredException(body: String) : Exception(body)
