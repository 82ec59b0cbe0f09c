/*
 * Drives ServerApi against StubServer through TestApp. backend() returns the server, whose tokens,
 * users and pick-up points the tests change. login() returns null or the refusal message. settle()
 * is called after each asynchronous call and before its result is read. The two collector classes
 * turn any callback into a string outcome, so a single assertion can compare many calls. Each test
 * replaces the global authInfo with a fresh AuthInfo and restores the previous one afterwards.
 * Stored credentials outlive the ServerApi instance that wrote them.
 */
package it.jalnenix.foreveritalia.servercomm

import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.servercomm.models.BRTPudo
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import it.jalnenix.foreveritalia.servercomm.models.Notifica
import it.jalnenix.foreveritalia.servercomm.models.Profilo
import it.jalnenix.foreveritalia.servercomm.models.SignupDataCliente
import it.jalnenix.foreveritalia.servercomm.models.Voucher
import it.jalnenix.foreveritalia.servercomm.tasks.ChangeProfilePicTask
import it.jalnenix.foreveritalia.servercomm.tasks.RefreshTokenTask
import java.io.File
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
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ServerApiTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    /** Collects what a call hands to its callback. */
    private class Result : ApiCallComplete {
        var data: JSONObject? = null
        var failure: String? = null
        override fun onSuccess(data: JSONObject) { this.data = data }
        override fun onFailure(message: String) { failure = message }
        // A failure message takes precedence over data, so a call that reaches both callbacks
        // reports the failure.
        val outcome get() = failure ?: if (data != null) "ok" else "no callback"
    }

    /** The same for calls whose success is typed: "ok <size>", the failure message, or "no callback". */
    private class Outcome<T> : ApiCallCompleteV2<Array<T>> {
        /**
         * It starts as "no callback", so a call that never answers is told apart from one that
         * failed.
         */
        var outcome = "no callback"
        override fun onSuccess(data: Array<T>) { outcome = "ok ${data.size}" }
        override fun onFailure(message: String) { outcome = message }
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
        // With nothing stored yet, the credentials read back as not valid.
        assertFalse("never logged in", api.storedCredentials.isValid)

        api.storeCredentials("tm-1", "rt-1", 101, 0)
        // A second ServerApi reads back the same values, so they are persisted rather than held in
        // the first instance.
        val c = ServerApi(ctx).storedCredentials
        assertEquals(listOf("tm-1", "rt-1", 101, 0), listOf(c.token, c.refreshToken, c.idutente, c.idcliente))
        assertTrue(c.isValid)

        api.logout()
        val after = api.getStoredCredentials()
        // After logout the fields read back as empty strings and zeros.
        assertEquals(listOf("", "", 0, 0), listOf(after.token, after.refreshToken, after.idutente, after.idcliente))
        assertFalse(after.isValid)
        // logout leaves a new, pending AuthInfo in the global.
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
        // The callback has already run when getProfilo returns, with no settle, because the
        // profile is already loaded.
        assertEquals("a loaded profile is handed over at once", "Ivo", ready?.nome)
        val stored = ServerApi(ctx).storedCredentials
        assertEquals(listOf(info.token, 101), listOf(stored.token, stored.idutente))
        assertEquals("the sponsor links are read", 2, info.profilo!!.links.size)

        // A wrong password returns the server's refusal message as the result of login.
        assertEquals("Username o password non validi", TestApp.login("idv", "sbagliata"))
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallRetried() {
        val backend = TestApp.backend()
        TestApp.login("idv", "idv123")
        val api = ServerApi(ctx)
        // Two rounds check that a token obtained by a refresh can itself expire and be refreshed
        // again.
        for (round in 1..2) {
            val before = api.storedCredentials.token
            backend.expireTokens()
            val res = Result()
            api.getVoucher(res)
            TestApp.settle()
            // After expireTokens the voucher call must still succeed, and the stored token must
            // change. Together these show the client refreshed and then retried the call.
            assertNull("round $round", res.failure)
            assertEquals("SCONTO10", Voucher.fromJson(res.data!!.getJSONArray("Data").getJSONObject(0)).voucher)
            assertNotEquals("round $round: a new token is stored", before, api.storedCredentials.token)
            // The stored token and the in-memory token must agree after each refresh.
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
        // Worked values for the premium user's qualifica: client signup is allowed and user signup
        // is not.
        assertEquals(listOf(true, false), listOf(q.data!!.getBoolean("Consenti_registrazione_cliente"), q.data!!.getBoolean("Consenti_registrazione_utente")))
        assertEquals(3, news.data!!.getJSONArray("Data").length())

        val n = Notifica().apply { id = 4 }
        // Marking notification 4 as read is expected to bring the badge count for the same token
        // string down to 0.
        api.NotifyNotificaLetta(Result(), "fcm-token", n)
        TestApp.settle()
        api.getNotificheBadge(badge, "fcm-token")
        TestApp.settle()
        assertEquals(0, badge.data!!.getInt("badge"))
    }

    @Test
    fun aNetworkFailureReachesTheCaller() {
        TestApp.backend()
        TestApp.login("idv", "idv123")
        val api = ServerApi(ctx)
        // A three-byte temporary file is enough input for the two upload paths.
        val photo = File.createTempFile("foto", ".jpg").apply { deleteOnExit(); writeBytes(byteArrayOf(1, 2, 3)) }
        // With the server stopped, every call below fails when it tries to connect.
        StubServer.stop()
        try {
            val password = Result(); val document = Result(); val profilePic = Result(); val refresh = Result()
            val cart = Result(); val categories = Result(); val signup = Result()
            val diretti = Outcome<Diretto>(); val pudo = Outcome<BRTPudo>()
            api.changePassword("idv123", "nuova123", password)
            api.postImageDocument(document, photo)
            ChangeProfilePicTask().execute(AsyncTaskParcel(profilePic, api, mapOf("immagine" to "x", "filename" to "foto.jpg")))
            RefreshTokenTask().execute(AsyncTaskParcel(refresh, api, mapOf()))
            api.addCarrello(cart, 1, 1)
            api.getCategories(categories, "prodotti")
            api.getDiretti(diretti, null)
            api.getPudo("45.46", "9.19", pudo)
            TestApp.settle()
            // ricercaCitta returns its result directly, and with no reply that result is null.
            assertNull("no reply, no result", api.ricercaCitta("Roma", false, Result()))
            // Signup starts only after the first settle, so it needs a second settle of its own.
            api.SignupClienteUnregistered(SignupDataCliente(), signup)
            TestApp.settle()
            val net = "Errore connessione internet"
            // Most calls report the connection message. addCarrello reports "Errore interno",
            // getPudo reports success with an empty array, and login is tried last, also against
            // the stopped server.
            assertEquals(
                mapOf("password" to net, "document" to net, "profilePic" to net, "refresh" to net, "cart" to "Errore interno",
                    "categories" to net, "diretti" to net, "pudo" to "ok 0", "signup" to net, "login" to net),
                mapOf("password" to password.outcome, "document" to document.outcome, "profilePic" to profilePic.outcome,
                    "refresh" to refresh.outcome, "cart" to cart.outcome, "categories" to categories.outcome,
                    "diretti" to diretti.outcome, "pudo" to pudo.outcome, "signup" to signup.outcome,
                    "login" to TestApp.login("idv", "idv123")))
        } finally {
            // Starting the backend again in finally leaves a running server for later tests, even
            // when an assertion fails.
            TestApp.backend()
        }
    }

    @Test
    fun aPickUpPointThatLacksAFieldEndsTheLookupInAnEmptyList() {
        val backend = TestApp.backend()
        TestApp.login("idv", "idv123")
        // Removing "Comune" from the first pick-up point makes that entry unreadable. The expected
        // "ok 0" shows the whole list is dropped, not only that entry.
        backend.pudo()[0].asJsonObject.remove("Comune")
        val pudo = Outcome<BRTPudo>()
        ServerApi(ctx).getPudo("45.46", "9.19", pudo)
        TestApp.settle()
        assertEquals("ok 0", pudo.outcome)
    }

    @Test
    fun aRefreshThatFailsOrCannotRunIsReportedAndFreesTheLock() {
        val backend = TestApp.backend()
        TestApp.login("idv", "idv123")
        val api = ServerApi(ctx)
        backend.expireTokens()
        val diretti = Outcome<Diretto>()
        api.getDiretti(diretti, null)
        TestApp.settle()
        assertEquals("a typed parcel can't refresh: the call fails", "Errore connessione internet", diretti.outcome)

        backend.reset() // the refresh token is refused too
        val refused = Result()
        api.getVoucher(refused)
        TestApp.settle()
        assertEquals("Errore interno", refused.outcome)

        // Logging in again gives valid tokens, so the next expiry has a working refresh token.
        TestApp.login("idv", "idv123")
        backend.expireTokens()
        val retried = Result()
        api.getVoucher(retried)
        TestApp.settle()
        assertEquals("the lock is free: a later refresh runs and the call is retried", "ok", retried.outcome)
    }

    @Test
    fun aStaleCartIsReplacedAndARefusedOneReportedOnce() {
        TestApp.backend()
        TestApp.login("idv", "idv123")
        val api = ServerApi(ctx)
        // An id with no matching cart on the server is saved as the user's cart. getCarrello must
        // still succeed and store the new ID_carrello it returns.
        authInfo!!.idcarrello = 999999
        authInfo!!.saveCarrello(ctx)
        val cart = Result()
        api.getCarrello(cart)
        TestApp.settle()
        assertEquals("ok", cart.outcome)
        authInfo!!.loadCarrello(ctx)
        assertEquals("the new cart is kept", cart.data!!.getInt("ID_carrello"), authInfo!!.idcarrello)

        // an account the server doesn't know can't hold a cart
        authInfo!!.idutente = "999"
        // -1 means no cart, so getCarrello has to ask the server for one.
        authInfo!!.idcarrello = -1
        val outcomes = mutableListOf<String>()
        val cb = object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) { outcomes.add("ok") }
            override fun onFailure(message: String) { outcomes.add(message) }
        }
        api.getCarrello(cb)
        TestApp.settle()
        api.addCarrello(cb, 1, 1)
        TestApp.settle()
        // Each call reports the refusal exactly once, so a callback is not invoked twice.
        assertEquals(List(2) { "Intestatario del carrello non valido" }, outcomes)
    }
}
