package it.jalnenix.foreveritalia.servercomm

import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.servercomm.models.Notifica
import it.jalnenix.foreveritalia.servercomm.models.Profilo
import it.jalnenix.foreveritalia.servercomm.models.Voucher
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServerApiTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    /** Collects what a call hands to its callback. */
    private class Result : ApiCallComplete {
        var data: JSONObject? = null
        var failure: String? = null
        override fun onSuccess(data: JSONObject) { this.data = data }
        override fun onFailure(message: String) { failure = message }
    }

    private var savedAuth: AuthInfo? = null

    @Before
    fun noAuthenticationRunning() {
        // as after the first ServerApi of the process: no refresh from stored credentials starts here
        savedAuth = authInfo
        authInfo = AuthInfo()
    }

    @After
    fun restore() {
        authInfo = savedAuth
    }

    @Test
    fun credentialsAreStoredUntilLogout() {
        val api = ServerApi(ctx)
        assertFalse("never logged in", api.storedCredentials.isValid)

        api.storeCredentials("tm-1", "rt-1", 101, 0)
        val c = ServerApi(ctx).storedCredentials
        assertEquals(listOf("tm-1", "rt-1", 101, 0), listOf(c.token, c.refreshToken, c.idutente, c.idcliente))
        assertTrue(c.isValid)

        api.logout()
        val after = api.getStoredCredentials()
        assertEquals(listOf("", "", 0, 0), listOf(after.token, after.refreshToken, after.idutente, after.idcliente))
        assertFalse(after.isValid)
        assertTrue("a fresh, unauthenticated AuthInfo", authInfo!!.pending)
    }

    @Test
    fun loginLoadsTheProfileAndStoresTheTokens() {
        TestApp.backend()
        assertNull(TestApp.login("idv", "idv123"))

        val info = authInfo!!
        assertEquals(listOf("Ivo", "IDV", "101", 1), listOf(info.profilo!!.nome, info.tipoutente, info.idutente, info.idqualifica))
        assertTrue(info.isUtente && !info.pending && !info.isExpired)
        var ready: Profilo? = null
        ServerApi(ctx).getProfilo(object : ProfiloPronto { override fun ready(p: Profilo) { ready = p } })
        assertEquals("a loaded profile is handed over at once", "Ivo", ready?.nome)
        val stored = ServerApi(ctx).storedCredentials
        assertEquals(listOf(info.token, 101), listOf(stored.token, stored.idutente))
        assertEquals("the sponsor links are read", 2, info.profilo!!.links.size)

        assertEquals("Username o password non validi", TestApp.login("idv", "sbagliata"))
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallRetried() {
        val backend = TestApp.backend()
        TestApp.login("idv", "idv123")
        val api = ServerApi(ctx)
        for (round in 1..2) {
            val before = api.storedCredentials.token
            backend.expireTokens()
            val res = Result()
            api.getVoucher(res)
            TestApp.settle()
            assertNull("round $round", res.failure)
            assertEquals("SCONTO10", Voucher.fromJson(res.data!!.getJSONArray("Data").getJSONObject(0)).voucher)
            assertNotEquals("round $round: a new token is stored", before, api.storedCredentials.token)
            assertEquals(api.storedCredentials.token, authInfo!!.token)
        }
    }

    @Test
    fun qualificaNewsAndReadNotificationsReachTheBackend() {
        TestApp.backend()
        TestApp.login("premium", "premium123")
        val api = ServerApi(ctx)
        val q = Result(); val news = Result(); val badge = Result()
        api.getQualifica(authInfo!!.profilo!!.codicequalifica, q)
        api.getNews(news)
        TestApp.settle()
        assertEquals(listOf(true, false), listOf(q.data!!.getBoolean("Consenti_registrazione_cliente"), q.data!!.getBoolean("Consenti_registrazione_utente")))
        assertEquals(3, news.data!!.getJSONArray("Data").length())

        val n = Notifica().apply { id = 4 }
        api.NotifyNotificaLetta(Result(), "fcm-token", n)
        TestApp.settle()
        api.getNotificheBadge(badge, "fcm-token")
        TestApp.settle()
        assertEquals(0, badge.data!!.getInt("badge"))
    }
}
