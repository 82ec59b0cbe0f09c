/*
 * Drives LoginActivity and HomeActivity under Robolectric against StubServer, reading the stored
 * session from the "API" shared preferences. Each test starts the backend again and sets authInfo
 * to null, as a new process would. It then either submits the login form or signs in directly
 * through loggedIn. Started activities are read from each activity's shadow in start order, and
 * TestApp.settle follows every step that talks to the server.
 */
package it.jalnenix.foreveritalia.start

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.auth.LoginActivity
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.AuthInfo
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.authInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

/** The start of the app against the backend stand-in: login, the stored session, home, token refresh, logout. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var stub: StubServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Gives "" when no token is stored, which the tests treat as the logged-out state.
     */
    private fun token() = app.getSharedPreferences("API", Context.MODE_PRIVATE).getString("authtoken", "")!!

    @Before
    fun freshProcess() {
        stub = TestApp.backend()
        authInfo = null // the app's session lives in the process; each test starts a new one
    }

    /**
     * Settling after setup lets the form's startup work finish before typing. Settling after the
     * click makes sure the login reply and any navigation have happened before returning.
     */
    private fun loginForm(user: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        TestApp.settle()
        login.findViewById<TextView>(R.id.txtUsername).text = user
        login.findViewById<TextView>(R.id.txtPassword).text = password
        login.findViewById<Button>(R.id.btLogin).performClick()
        TestApp.settle()
        return login
    }

    /** Logged in as the app does after the form (the session state starts blank, not from stored credentials). */
    private fun loggedIn(user: String, password: String) {
        authInfo = AuthInfo()
        assertNull(TestApp.login(user, password))
    }

    /**
     * generateSequence stops at the first null, so the list holds every start recorded so far and
     * empties the shadow's queue. A second call returns only later starts.
     */
    private fun started(a: Activity) = generateSequence { shadowOf(a).nextStartedActivity }.map { it.component!!.className }.toList()

    private fun home(): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { TestApp.settle() }

    @Test
    fun goodCredentialsReachHomeAndStoreTheToken() {
        val login = loginForm("idv", "idv123")
        assertTrue(HomeActivity::class.java.name in started(login))
        assertTrue(token().isNotEmpty())
        // "idutente" in the same preferences holds 101 for user "idv".
        assertEquals(101, app.getSharedPreferences("API", Context.MODE_PRIVATE).getInt("idutente", 0))
    }

    @Test
    fun wrongPasswordShowsTheRefusalAndStays() {
        val login = loginForm("idv", "sbagliata")
        assertEquals("Username o password non validi", ShadowToast.getTextOfLatestToast())
        assertFalse(HomeActivity::class.java.name in started(login))
        // The password field keeps what was typed, so the user can correct it.
        assertEquals("sbagliata", login.findViewById<TextView>(R.id.txtPassword).text.toString())
        assertEquals("", token())
    }

    @Test
    fun storedCredentialsSkipTheForm() {
        loggedIn("premium", "premium123")
        authInfo = null // the app is started again, with the credentials stored
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        TestApp.settle()
        // Exactly one activity is started, and it is home, so the form is never used.
        assertEquals(listOf(HomeActivity::class.java.name), started(login))
        assertTrue(login.isFinishing)
        assertEquals("Premium", authInfo!!.tipoutente) // the session was rebuilt: refresh, then profile
    }

    @Test
    fun homeShowsTheProfileTheDrawerOfTheUserTypeAndTheCartBadge() {
        loggedIn("premium", "premium123")
        val cb = object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {}
            override fun onFailure(message: String) {}
        }
        // Two cart lines with quantities 2 and 1; the badge checked below must show their sum, 3.
        ServerApi(app).addCarrello(cb, 1, 2)
        TestApp.settle()
        ServerApi(app).addCarrello(cb, 2, 1)
        TestApp.settle()

        val home = home()
        assertEquals("Paola Bianchi", home.findViewById<TextView>(R.id.txtNomeCognome).text.toString())
        // For the premium user these four drawer buttons are shown and the five below are hidden.
        for (id in listOf(R.id.btnOrdini, R.id.btnFlipChart, R.id.btnImpostazioni, R.id.btnSponsor))
            assertEquals(View.VISIBLE, home.findViewById<View>(id).visibility)
        for (id in listOf(R.id.btnVideo, R.id.btnVoucher, R.id.btnRegistrazioni, R.id.btnContoTerzi, R.id.btnProdottiNonDisponibili))
            assertEquals(View.GONE, home.findViewById<View>(id).visibility)
        val badge = home.findViewById<BottomNavigationView>(R.id.bottom_navigation).getBadge(R.id.bottom_carrello)!!
        assertTrue(badge.isVisible)
        assertEquals(3, badge.number) // quantities summed over the lines
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallGoesThrough() {
        loggedIn("gold", "gold123")
        val before = token()
        stub.expireTokens()
        var evidenza: JSONObject? = null
        ServerApi(app).getEvidenza(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) { evidenza = data }
            override fun onFailure(message: String) {}
        })
        TestApp.settle()
        assertTrue(evidenza!!.getJSONArray("Data").length() > 0)
        // The stored token must differ from the one before expireTokens, so the call went through
        // a refresh.
        assertNotEquals(before, token())
    }

    @Test
    fun logoutClearsTheCredentialsAndShowsTheLoginScreen() {
        loggedIn("cliente", "cliente123")
        val home = home()
        home.findViewById<Button>(R.id.btnLogout).performClick()
        TestApp.settle()
        assertEquals("", token())
        assertTrue(home.isFinishing)
        val next = shadowOf(home).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The login screen is built from the intent home started. This checks that, with the
        // credentials cleared, it does not move on to home again.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        TestApp.settle()
        assertEquals(listOf<String>(), started(login)) // the form stays
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.btLogin).visibility)
    }
}
