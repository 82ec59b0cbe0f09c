/*
 * Drives the password screens against StubServer and checks each outcome by logging in again.
 * Reset tests run step 1 by phone for premium, read the code the server issued through resetCode,
 * and complete step 2. Change tests log in as idv, open the change screen from settings and submit
 * the old and new passwords. Each test proves a refusal by showing that the old password still
 * works or that the new one does not.
 */
package it.jalnenix.foreveritalia.account

import android.widget.Button
import it.jalnenix.foreveritalia.ImpostazioniActivity
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.auth.ChangePasswordActivity
import it.jalnenix.foreveritalia.auth.LoginActivity
import it.jalnenix.foreveritalia.auth.ResetPasswordStep1
import it.jalnenix.foreveritalia.auth.ResetPasswordStep2
import it.jalnenix.foreveritalia.servercomm.AuthInfo
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.ngallazzi.fancyswitch.FancySwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    /**
     * Comes fresh from TestApp.backend in each test, which resets the server to its seed, so a
     * password changed by one test does not leak into the next.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestApp.backend()
        // A new session per test, so no login carries over.
        authInfo = AuthInfo()
    }

    /** Step 1 for "premium" by phone; returns step 2 as step 1 starts it. */
    private fun requestCode(): ResetPasswordStep2 {
        val s1 = Robolectric.buildActivity(ResetPasswordStep1::class.java).setup().get()
        fill(s1, R.id.txtUsername to "premium")
        // The switch flips the delivery channel; the assert checks that it reads Cellulare before
        // the request is sent.
        s1.findViewById<FancySwitch>(R.id.fancySwitch).performClick()
        assertEquals("Cellulare", s1.tipo)
        s1.findViewById<Button>(R.id.btAvanti).performClick()
        TestApp.settle()
        val next = shadowOf(s1).nextStartedActivity
        assertEquals("premium", next.getStringExtra("username"))
        // Step 2 is built from the exact Intent step 1 started, so it receives the username extra.
        return Robolectric.buildActivity(ResetPasswordStep2::class.java, next).setup().get()
    }

    @Test
    fun resetWithTheCodeSentThenLogInWithTheNewPassword() {
        val s2 = requestCode()
        fill(s2, R.id.txtCodice to server.resetCode("premium")!!, R.id.txtNuovaPassword to "nuova123")
        s2.findViewById<Button>(R.id.btFine).performClick()
        TestApp.settle()
        assertEquals(LoginActivity::class.java.name, shadowOf(s2).nextStartedActivity.component!!.className)
        assertNull(TestApp.login("premium", "nuova123"))
    }

    @Test
    fun wrongResetCodeIsRefused() {
        val s2 = requestCode()
        val code = server.resetCode("premium")!!
        // The typed code is made to differ from the issued one: 111111 if the server issued
        // 000000, otherwise 000000.
        fill(s2, R.id.txtCodice to (if (code == "000000") "111111" else "000000"), R.id.txtNuovaPassword to "nuova123")
        s2.findViewById<Button>(R.id.btFine).performClick()
        TestApp.settle()
        assertNull(shadowOf(s2).nextStartedActivity)
        assertEquals("Codice di reset non valido", ShadowToast.getTextOfLatestToast())
        // Logging in with the rejected new password must fail, which shows the password was not
        // changed.
        assertNotNull(TestApp.login("premium", "nuova123"))
    }

    /** From settings, as the user reaches it; returns the change-password screen. */
    private fun openChangePassword(): ChangePasswordActivity {
        // The change screen needs a logged-in session, so idv logs in first.
        assertNull(TestApp.login("idv", "idv123"))
        val settings = Robolectric.buildActivity(ImpostazioniActivity::class.java).setup().get()
        settings.findViewById<Button>(R.id.btCambiaPassword).performClick()
        val next = shadowOf(settings).nextStartedActivity
        return Robolectric.buildActivity(ChangePasswordActivity::class.java, next).setup().get()
    }

    @Test
    fun changePasswordFromSettingsThenLogInWithIt() {
        val c = openChangePassword()
        fill(c, R.id.txtVecchiaPassword to "idv123", R.id.txtNuovaPassword2 to "idv456")
        c.findViewById<Button>(R.id.btCambiaPassword).performClick()
        TestApp.settle()
        // A successful change shows as the screen finishing.
        assertTrue(c.isFinishing)
        assertNull(TestApp.login("idv", "idv456"))
    }

    @Test
    fun wrongOldPasswordIsRefused() {
        val c = openChangePassword()
        fill(c, R.id.txtVecchiaPassword to "sbagliata", R.id.txtNuovaPassword2 to "idv456")
        c.findViewById<Button>(R.id.btCambiaPassword).performClick()
        TestApp.settle()
        assertFalse(c.isFinishing)
        assertEquals("La password attuale non \u00e8 corretta", ShadowToast.getTextOfLatestToast())
        // The old password still logging in shows that nothing was changed.
        assertNull(TestApp.login("idv", "idv123"))
    }
}
