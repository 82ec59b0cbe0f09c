/*
 * Holds the signed-in session: ids, tokens, profile and cart id. pending starts true in init.
 * authComplete stores the values, clears pending, then drains pendingCalls and pendingGetToken in
 * that order. After that, getSSOToken answers at once instead of queueing. lastrefresh is stamped
 * at the end of authComplete and drives isExpired. The cart id lives in default shared preferences
 * under a key built from the client and user ids.
 */
package it.jalnenix.foreveritalia.servercomm

import android.content.Context
import android.preference.PreferenceManager
import it.jalnenix.foreveritalia.servercomm.models.Profilo
import java.util.LinkedList

class AuthInfo {
    var SSID: String? = null
    var token: String? = null
    var refreshToken: String = ""
    @get:JvmName("idutente")
    var idutente: String? = ""
    var idcliente: String? = ""
    var tipoutente: String = ""
    var idqualifica: Int = -1
    var fototessera: String = ""
    var tokensso: String = ""
    var pending: Boolean = false
    var idcarrello: Int = -1
    /**
     * Only getSSOToken adds to this list and only authComplete drains it, so each listener is
     * called exactly once.
     */
    private val pendingGetToken: LinkedList<GetTokenResult> = LinkedList<GetTokenResult>()
    var pendingCalls: LinkedList<Runnable> = LinkedList<Runnable>()
    var pendingProfilo: LinkedList<ProfiloPronto> = LinkedList<ProfiloPronto>()
    var lastrefresh: Long = 0
    internal var profilo: Profilo? = null

    init {
        pending = true
    }

    val isCliente: Boolean
        get() = idcliente != null && idcliente!!.length > 0 && idcliente != "0"

    @get:JvmName("isUtenteValue")
    val isUtente: Boolean
        get() = idutente != null && idutente!!.length > 0 && idutente != "0"

    // Some callers use the Java-style accessors
    fun isUtente() = isUtente
    fun getIdutente() = idutente

    fun authComplete(SSID: String?, token: String?, idcliente: String?, idutente: String?, tokensso: String, idqualifica: Int, tipoutente: String, fototessera: String) {
        this.SSID = SSID
        this.token = token
        this.idutente = idutente
        this.idcliente = idcliente

        this.idqualifica = idqualifica
        this.tipoutente = tipoutente
        this.fototessera = fototessera

        this.pending = false

        this.tokensso = tokensso

        // pending is already false here, so code run from the queue sees a finished session.
        // Popping removes each entry before it runs.
        while (pendingCalls.size > 0) {
            val r = pendingCalls.pop()
            r.run()
        }
        while (pendingGetToken.size > 0) {
            val g = pendingGetToken.pop()
            g.onSSOToken(this.tokensso)
        }
        // Set only after both queues drain, so isExpired counts from the end of this call.
        lastrefresh = System.currentTimeMillis()
    }

    // expires 30 minutes after the last authentication
    val isExpired: Boolean
        get() {
            val now = System.currentTimeMillis()
            // With lastrefresh still 0, before any authComplete, this is always true.
            return now - lastrefresh > 1800000L
        }

    fun getSSOToken(res: GetTokenResult) {
        if (pending == false)
            res.onSSOToken(tokensso)
        else
            pendingGetToken.add(res)
    }

    fun saveCarrello(c: Context) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(c)
        val editor = sharedPref.edit()
        // For example, idcliente "12" and idutente "34" give "12_34_idcarrello"; a null id becomes
        // the text "null".
        editor.putInt(idcliente + "_" + idutente + "_idcarrello", idcarrello)
        editor.commit()
    }

    fun loadCarrello(c: Context) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(c)
        // -1 means no stored cart, the same value dropCarrello resets to.
        idcarrello = sharedPref.getInt(idcliente + "_" + idutente + "_idcarrello", -1)
    }

    fun dropCarrello(c: Context) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(c)
        val editor = sharedPref.edit()
        editor.remove(idcliente + "_" + idutente + "_idcarrello")
        editor.commit()
        idcarrello = -1
    }
}

/**
 * The process-wide authInfo (declared in ServerApi.kt), as callers read it.
 */
fun getAuthInfo(): AuthInfo? = authInfo
