/*
 * Listener given the SSO token, either immediately or after authentication completes.
 */
package it.jalnenix.foreveritalia.servercomm

interface GetTokenResult {
    fun onSSOToken(tokensso: String?)
}
