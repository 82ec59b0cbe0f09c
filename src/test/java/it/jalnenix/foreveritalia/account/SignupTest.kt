/*
 * Exercises the signup screens under Robolectric against the test backend that TestApp provides.
 * The chooser is checked for routing to the three forms and for its info dialogs. Each form test
 * fills the fields, submits, and then checks three things: the activity finishes, the values
 * gathered in the activity's `sd` are right, and a login with the new credentials succeeds.
 * `setUp` rebuilds the backend and clears `authInfo` before every test, so no login carries over
 * from one test to the next.
 */
package it.jalnenix.foreveritalia.account

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.github.dhaval2404.imagepicker.ImagePickerActivity
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.registrazione.SignupClienteActivity
import it.jalnenix.foreveritalia.registrazione.SignupPremiumActivity
import it.jalnenix.foreveritalia.registrazione.SignupScegli
import it.jalnenix.foreveritalia.registrazione.SignupUtenteActivity
import it.jalnenix.foreveritalia.registrazione.Successo
import it.jalnenix.foreveritalia.servercomm.AuthInfo
import it.jalnenix.foreveritalia.servercomm.authInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SignupTest {
    @Before
    fun setUp() {
        TestApp.backend()
        // Without an empty `AuthInfo`, a login left over from an earlier test would make a form
        // behave as logged in. In that state the sponsor and password fields are hidden (see
        // `loggedInIdvSignsUpSomeoneWithThemselvesAsSponsor`).
        authInfo = AuthInfo()
    }

    /** The personal data every form needs; the e-mail is also the new account's username. */
    private fun person(a: Activity, email: String, cf: String) = fill(a,
        R.id.txtNome to "Nina", R.id.txtCognome to "Sarti", R.id.txtCodiceFiscale to cf, R.id.txtEmail to email,
        R.id.txtPassword to "segreta1", R.id.txtCellulare to "3331234567", R.id.txtResIndirizzo to "Via Emilia",
        R.id.txtResNumeroCivico to "4", R.id.txtResCAP to "47921")

    /**
     * Ticks the acceptance box and then presses signup. `performClick` toggles the box, so calling
     * this twice on one activity would untick it. `settle` lets the server reply be handled before
     * any assertion runs.
     */
    private fun submit(a: Activity) {
        a.findViewById<TextView>(R.id.chkAccettazione).performClick()
        a.findViewById<Button>(R.id.btSignup).performClick()
        TestApp.settle()
    }

    @Test
    fun chooserOpensEachFormAndExplainsEachKind() {
        // The chooser only starts activities and shows dialogs, so one instance serves every
        // click.
        val a = Robolectric.buildActivity(SignupScegli::class.java).setup().get()
        // `nextStartedActivity` pops the oldest start from the queue, so each pass reads the form
        // started by its own click.
        for ((button, form) in listOf(R.id.btnCliente to SignupClienteActivity::class.java,
                R.id.btnClientePremium to SignupPremiumActivity::class.java, R.id.btnUtente to SignupUtenteActivity::class.java)) {
            a.findViewById<Button>(button).performClick()
            assertEquals(form.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        // Each info button opens a dialog, and only its title is compared.
        for ((info, title) in listOf(R.id.btnInfoCliente to "Registrazione come Cliente",
                R.id.btnInfoClientePremium to "Registrazione come Cliente Premium", R.id.btnInfoUtente to "Registrazione come Promoter")) {
            a.findViewById<Button>(info).performClick()
            assertEquals(title, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.alertTitle).text.toString())
        }
    }

    @Test
    fun clienteSignsUpAsCompanyWithPickedDateAndLookupsThenLogsIn() {
        // A company-type cliente goes through the whole form: type, sex, birth date and the three
        // lookups.
        val a = Robolectric.buildActivity(SignupClienteActivity::class.java).setup().get()
        assertEquals(View.GONE, a.findViewById<View>(R.id.txtPIVA).visibility)
        // In this form, type position 2 is "Azienda", and selecting it reveals the VAT and
        // company-name fields. The Premium and IDV forms use position 1 for the same purpose.
        pick(a, R.id.tipoutente, 2)
        assertEquals("Azienda", a.sd.tipo)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.txtPIVA).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.txtRagSoc).visibility)
        // Sex position 1 ends up stored as "F".
        pick(a, R.id.sessoutente, 1)
        a.findViewById<View>(R.id.txtDate).performClick()
        TestApp.settle()
        // The date picker is found through its fragment tag "tag".
        val picker = (a.supportFragmentManager.findFragmentByTag("tag") as DialogFragment).dialog as DatePickerDialog
        // Months are zero-based here, so 2 means March. The field then shows "1990-3-4": the month
        // is one-based and the parts are not zero-padded.
        picker.datePicker.updateDate(1990, 2, 4)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle()
        assertEquals("1990-3-4", a.findViewById<TextView>(R.id.txtDate).text.toString())
        // Each lookup types a prefix and returns the text chosen. Behind the displayed names, `sd`
        // keeps the codes: Rimini gives province "RN", Italia gives "Z100", and Rossi Ivo gives
        // "IDV101".
        assertEquals("Rimini", lookup(a, R.id.txtComune, "Rimi"))
        assertEquals("Italia", lookup(a, R.id.txtNazione, "Ital"))
        assertEquals("Rossi Ivo", lookup(a, R.id.txtSponsor, "Ross"))
        person(a, "nina@mail.example", "SRTNNI90C44H294X")
        fill(a, R.id.txtPIVA to "01234567890", R.id.txtRagSoc to "Sarti srl")
        submit(a)
        assertTrue(a.isFinishing)
        assertEquals("F", a.sd.sesso)
        assertEquals("1990-3-4", a.sd.data)
        assertEquals("RN", a.sd.provincia)
        assertEquals("Z100", a.sd.nazione)
        assertEquals("IDV101", a.sd.codice_sponsor)
        // A null from `login` is what these tests expect on success, and it shows the account was
        // created.
        assertNull(TestApp.login("nina@mail.example", "segreta1"))
    }

    @Test
    fun serverRefusalIsShownAndTheFormStaysOpen() {
        val a = Robolectric.buildActivity(SignupClienteActivity::class.java).setup().get()
        person(a, "idv@mail.example", "SRTNNI90C44H294X")
        submit(a)
        // After a refusal the form stays open and the button is enabled again, so the user can
        // correct and resend.
        assertFalse(a.isFinishing)
        assertTrue(a.findViewById<Button>(R.id.btSignup).isEnabled)
        val shown = a.window.decorView.findViewById<TextView>(R.id.snackbar_text).text.toString()
        assertTrue(shown, shown.contains("Email gi\u00e0 registrata"))
    }

    @Test
    fun loggedInIdvSignsUpSomeoneWithThemselvesAsSponsor() {
        // The IDV user logs in before the form is built, so the form opens in delegate mode.
        assertNull(TestApp.login("idv", "idv123"))
        val a = Robolectric.buildActivity(SignupClienteActivity::class.java).setup().get()
        assertEquals(View.GONE, a.findViewById<View>(R.id.txtSponsor).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.txtPassword).visibility)
        person(a, "delegato@mail.example", "DLGNNI90C44H294X")
        // The password field is hidden in this mode, so the value typed by `person` is cleared.
        fill(a, R.id.txtPassword to "")
        submit(a)
        assertTrue(a.isFinishing)
        // A logged-in IDV becomes the sponsor with the bare code "101", not the "IDV101" form that
        // the sponsor lookup yields.
        assertEquals("101", a.sd.codice_sponsor)
        assertTrue(a.sd.delega_iscritto_da)
    }

    @Test
    fun idvSignsUpWithPickedSignatureSentAsBase64ThenLogsIn() {
        // Picking a signature is a chain of two results. The form starts the image picker, the
        // picker starts the gallery, the gallery's image comes back to the picker, and the
        // picker's result is then handed to the form.
        val a = Robolectric.buildActivity(SignupUtenteActivity::class.java).setup().get()
        a.findViewById<Button>(R.id.btScegliFirma).performClick()
        val request = shadowOf(a).nextStartedActivityForResult
        // The picker is built from the very intent the form started, so it receives the form's
        // options.
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, request.intent).setup().get()
        val gallery = shadowOf(picker).nextStartedActivityForResult.intent
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, android.content.Intent().setData(galleryImage(900, 300)))
        assertTrue(picker.isFinishing)
        // Robolectric's default graphics can't decode a file Uri into the preview ImageView: the picked file is
        // handed on through its path extra alone.
        shadowOf(a).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent.setData(null))
        // The picked image reaches `sd` as a Base64 string, and it must decode to some bytes.
        assertTrue(Base64.decode(a.sd.firma_digitale, Base64.DEFAULT).isNotEmpty())
        person(a, "idv.nuovo@mail.example", "NVIDVN90C44H294X")
        submit(a)
        assertTrue(a.isFinishing)
        assertNull(TestApp.login("idv.nuovo@mail.example", "segreta1"))
        // After logging in, the account type read from `authInfo` shows which form created the
        // account.
        assertEquals("IDV", authInfo!!.tipoutente)
    }

    @Test
    fun premiumSignupCreatesAPremiumAccount() {
        // The premium form needs only the personal data, with no type, date or lookups.
        val a = Robolectric.buildActivity(SignupPremiumActivity::class.java).setup().get()
        person(a, "prem.nuovo@mail.example", "PRMNVO90C44H294X")
        submit(a)
        assertTrue(a.isFinishing)
        assertEquals("Premium", a.sd.tipo_utente)
        assertNull(TestApp.login("prem.nuovo@mail.example", "segreta1"))
        assertEquals("Premium", authInfo!!.tipoutente)
    }

    @Test
    fun premiumAndIdvFormsShowCompanyFieldsForAPickedTypeAndTakeTheBirthCitysProvince() {
        // The same checks run on both forms, each paired with its own `sd`.
        val premium = Robolectric.buildActivity(SignupPremiumActivity::class.java).setup().get()
        val idv = Robolectric.buildActivity(SignupUtenteActivity::class.java).setup().get()
        for ((a, sd) in listOf(premium to premium.sd, idv to idv.sd)) {
            assertEquals(View.GONE, a.findViewById<View>(R.id.txtPIVA).visibility)
            // Position 1 of the type list is enough to reveal the company fields in these two
            // forms.
            pick(a, R.id.tipoutente, 1)
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.txtPIVA).visibility)
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.txtRagSoc).visibility)
            assertEquals("Rimini", lookup(a, R.id.txtComune, "Rimi"))
            // Choosing a birth city also sets its province in `sd`, from Rimini to "RN".
            assertEquals("RN", sd.provincia)
        }
    }

    @Test
    fun successoClosesItself() {
        // The confirmation screen's only button closes it.
        val a = Robolectric.buildActivity(Successo::class.java).setup().get()
        a.findViewById<Button>(R.id.button).performClick()
        assertTrue(a.isFinishing)
    }
}
