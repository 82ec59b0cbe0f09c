/*
 * Background block run with an AuthCompleteProfile receiver. It sends the signed-in user's ids,
 * name, qualification and the given token through sendPOST, and logs the reply when success isn't
 * 1.
 */
package it.jalnenix.foreveritalia.servercomm

import android.util.Log
import org.jetbrains.anko.AnkoAsyncContext

internal class AuthCompleteProfileOnSuccess(private val token: String) : ((AnkoAsyncContext<ServerApi.AuthCompleteProfile>) -> Unit) {
    override fun invoke(it: AnkoAsyncContext<ServerApi.AuthCompleteProfile>) {
        // Each !! throws if authInfo or its profilo is still null, so this needs authentication
        // and the profile loaded first.
        val r = sendPOST("https://push.example/push/subscribe.php", mapOf("utente" to authInfo!!.idutente.toString(),
                "cliente" to authInfo!!.idcliente.toString(),
                "token" to token,
                "nome" to authInfo!!.profilo!!.nome,
                "cognome" to authInfo!!.profilo!!.cognome,
                "qualifica" to authInfo!!.idqualifica.toString()))
        if (r.getInt("success") != 1) {
            Log.e("FB", r.toString())
        }
    }
}
