/*
 * Checks the session state held by AuthInfo under Robolectric: work queued while authentication is
 * pending and released by authComplete, the thirty-minute expiry measured from lastrefresh, and
 * the cart id kept in the default shared preferences under a key built from the client and user
 * ids. Each test builds its own AuthInfo, so only the preferences are shared between tests.
 */
package it.jalnenix.foreveritalia.servercomm

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AuthInfoTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Test
    fun callsQueuedWhileAuthenticatingRunInOrderOnAuthComplete() {
        val info = AuthInfo()
        val log = mutableListOf<String>()
        // A new AuthInfo starts pending, so both the runnables and the SSO token request have to
        // wait.
        assertTrue(info.pending)
        info.pendingCalls.add(Runnable { log.add("call1") })
        info.getSSOToken(object : GetTokenResult { override fun onSSOToken(tokensso: String?) { log.add("sso:$tokensso") } })
        // info.token is read when the runnable runs, not when it is queued. The expected
        // "call2:tm" therefore shows that authComplete sets the token before it runs the queued
        // calls.
        info.pendingCalls.add(Runnable { log.add("call2:" + info.token) })
        assertTrue(log.isEmpty())

        info.authComplete("ssid", "tm", "0", "101", "sso-1", 3, "IDV", "")
        // Both queued runnables come before the SSO callback, even though the SSO request was made
        // between them.
        assertEquals(listOf("call1", "call2:tm", "sso:sso-1"), log)
        assertFalse(info.pending)
        assertTrue(info.pendingCalls.isEmpty())
        // Worked case: client id "0" with user id "101" gives isUtente true and isCliente false.
        assertEquals(listOf(true, false), listOf(info.isUtente, info.isCliente))

        // once authenticated the token is answered at once
        info.getSSOToken(object : GetTokenResult { override fun onSSOToken(tokensso: String?) { log.add("now:$tokensso") } })
        assertEquals("now:sso-1", log.last())
    }

    @Test
    fun authenticationExpiresAfterThirtyMinutes() {
        val info = AuthInfo()
        assertTrue("never authenticated counts as expired", info.isExpired)
        info.authComplete(null, "tm", "201", "0", "", -1, "Cliente", "")
        assertFalse(info.isExpired)
        // 29 minutes back is inside the window and 31 minutes back is outside, so the limit falls
        // between them.
        info.lastrefresh = System.currentTimeMillis() - 29 * 60_000L
        assertFalse(info.isExpired)
        info.lastrefresh = System.currentTimeMillis() - 31 * 60_000L
        assertTrue(info.isExpired)
    }

    @Test
    fun theCartIdIsKeptPerClientAndUserPair() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val utente = AuthInfo().apply { idcliente = "0"; idutente = "101"; idcarrello = 55 }
        utente.saveCarrello(ctx)
        // The key has the form "<idcliente>_<idutente>_idcarrello", which here is
        // "0_101_idcarrello".
        assertEquals(55, prefs.getInt("0_101_idcarrello", -1))

        val cliente = AuthInfo().apply { idcliente = "201"; idutente = "0" }
        cliente.loadCarrello(ctx)
        // -1 is the value that means no cart. The load for client "201" and user "0" must not see
        // the cart stored for "0_101".
        assertEquals("another account has no cart yet", -1, cliente.idcarrello)

        val again = AuthInfo().apply { idcliente = "0"; idutente = "101" }
        again.loadCarrello(ctx)
        assertEquals(55, again.idcarrello)
        again.dropCarrello(ctx)
        assertEquals(-1, again.idcarrello)
        // dropCarrello resets the field and also removes the key from the preferences.
        assertFalse(prefs.contains("0_101_idcarrello"))
    }
}
