/*
 * Runs sendGET and sendPOST against a JDK HttpServer on a free loopback port. Its single handler
 * records the method, raw query, body and the two auth headers of each request into seen, and
 * answers with the current status and reply fields. Tests set status and reply before a call, then
 * check the returned JSONObject or the exception together with the recorded request. The global
 * authInfo is swapped for a fresh one before each test and put back after, so a token set here
 * stays out of other tests.
 */
package it.jalnenix.foreveritalia.servercomm

import com.sun.net.httpserver.HttpServer
import it.jalnenix.foreveritalia.servercomm.tasks.RefreshRequiredException
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** sendGET/sendPOST against a local HTTP server: what goes out, and how each kind of reply comes back. */
@RunWith(RobolectricTestRunner::class)
class HttpTest {
    private lateinit var server: HttpServer
    private val seen = mutableListOf<Map<String, String?>>()
    private var status = 200
    private var reply = ""
    private var savedAuth: AuthInfo? = null

    private val base get() = "http://127.0.0.1:${server.address.port}"

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, which base reads back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            seen.add(mapOf(
                "method" to ex.requestMethod, "query" to ex.requestURI.rawQuery,
                "body" to String(ex.requestBody.readBytes()),
                "apikey" to ex.requestHeaders.getFirst("X-ApiKey"),
                "auth" to ex.requestHeaders.getFirst("X-Authorization")
            ))
            // The length sent is in bytes, not characters, so a non-ASCII reply is still sent
            // whole.
            val bytes = reply.toByteArray()
            // A body is written even with an error status, so error replies carry JSON that the
            // client can parse.
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        savedAuth = authInfo
        // A fresh AuthInfo has no token, and the first test relies on that for the missing
        // X-Authorization header.
        authInfo = AuthInfo()
    }

    @After
    fun stop() {
        server.stop(0)
        authInfo = savedAuth
    }

    @Test
    fun getSendsTheFormAsQueryAndParsesJson() {
        reply = """{"Result":true,"Data":[1,2]}"""
        val res = sendGET("$base/api", linkedMapOf("Ricerca" to "Roma nord", "Limit" to "5"))
        assertEquals(2, res.getJSONArray("Data").length())
        // The query follows the insertion order of the linkedMapOf and encodes the space as "+".
        assertEquals("Ricerca=Roma+nord&Limit=5", seen[0]["query"])
        assertEquals("GET", seen[0]["method"])
        // The X-ApiKey header is sent on every request, whether or not a token exists.
        assertEquals("API_USERNAME:API_PASSWORD", seen[0]["apikey"])
        assertNull("no token yet, no X-Authorization", seen[0]["auth"])

        // the "?" is there even without parameters; a token goes out raw
        authInfo!!.token = "tm-1"
        sendGET("$base/api", emptyMap())
        // The query is recorded as "" rather than null because the URL still ends in "?".
        assertEquals("", seen[1]["query"])
        assertEquals("tm-1", seen[1]["auth"])
    }

    @Test
    fun postSendsAnUrlEncodedBodyAndReadsErrorBodiesLikeReplies() {
        authInfo!!.token = "tm-2"
        reply = """{"Result":true,"Message":"ok"}"""
        val res = sendPOST("$base/login", linkedMapOf("Username" to "idv", "Password" to "a&b"))
        assertEquals("ok", res.getString("Message"))
        assertEquals(listOf("POST", "Username=idv&Password=a%26b", "tm-2"), listOf(seen[0]["method"], seen[0]["body"], seen[0]["auth"]))

        // any status >= 400 but 401 is parsed like a 200
        status = 500
        reply = """{"Result":false,"Message":"Errore interno del server"}"""
        // Both verbs are checked, because each one reads the error reply on its own path.
        assertEquals("Errore interno del server", sendPOST("$base/x", mapOf("a" to "1")).getString("Message"))
        assertEquals("Errore interno del server", sendGET("$base/x", mapOf()).getString("Message"))
    }

    @Test
    fun aBodyThatIsNotJsonGivesAnEmptyObject() {
        reply = "<html>Bad gateway</html>"
        // A length of 0 means the parse failure was absorbed and an empty object returned, for
        // both GET and POST.
        assertEquals(0, sendGET("$base/x", mapOf()).length())
        assertEquals(0, sendPOST("$base/x", mapOf("a" to "1")).length())
    }

    @Test
    fun status401RaisesRefreshRequired() {
        status = 401
        reply = """{"Result":false,"Message":"Sessione scaduta"}"""
        try {
            sendGET("$base/x", mapOf())
            fail("401 must raise RefreshRequiredException")
        } catch (e: RefreshRequiredException) {
            // The exception message is the raw body of the 401 reply.
            assertEquals(reply, e.message)
        }
        try {
            sendPOST("$base/x", mapOf("a" to "1"))
            fail("401 must raise RefreshRequiredException")
        } catch (e: RefreshRequiredException) {
            // the JVM's connection keeps no body of a 401 to a fixed-length POST; Android's does
        }
    }
}
