/*
 * Exercises `RiepilogoOrdineActivity`, the order summary, for a user whose cart holds 2 of article
 * 1. Each test picks a shipping mode through the mode dialog. Depending on the mode, it then
 * chooses a courier address in the list, a BRT point in the map picker, or nothing for office
 * pickup. Every change is checked against the server cart, and the proceed button is checked
 * through the extras of the `PagamentoActivity` intent it starts. Started-for-result screens (map,
 * address editor, voucher list) are built from the summary's own intent, and their results are
 * handed back with `returnResult`, as the system would on finish.
 */
package it.jalnenix.foreveritalia.carrello

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.flussoordine.IndirizziSpedizioneAdapter
import it.jalnenix.foreveritalia.flussoordine.ModificaIndirizzoSpedizione
import it.jalnenix.foreveritalia.flussoordine.PagamentoActivity
import it.jalnenix.foreveritalia.flussoordine.RiepilogoOrdineActivity
import it.jalnenix.foreveritalia.flussoordine.brtPudo.MapActivity
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.servercomm.models.BRTPudo
import it.jalnenix.foreveritalia.servercomm.models.ModalitaSpedizione
import it.jalnenix.foreveritalia.voucher.VoucherActivity
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RiepilogoOrdineTest {
    private lateinit var act: RiepilogoOrdineActivity

    /**
     * `before` runs after login and cart setup but before the activity is built, so the summary
     * loads data already changed, such as a deleted address.
     */
    private fun open(user: String = "idv", password: String = "idv123", before: () -> Unit = {}) {
        loginWithCart(user, password, 1 to 2)
        before()
        act = Robolectric.buildActivity(RiepilogoOrdineActivity::class.java).setup().get()
        TestApp.settle()
    }

    private fun <T : View> v(id: Int): T = act.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Opens the mode dialog from its button and taps the entry by name. The name is used rather
     * than a position, because entries can shift.
     */
    private fun chooseMode(name: String) { v<Button>(R.id.btModModalitaSped).performClick(); TestApp.settle(); pickDialogItem(name) }
    /**
     * Pops the next activity started for a result. It returns null when there is none.
     */
    private fun started() = shadowOf(act).nextStartedActivityForResult
    private fun addresses() = v<RecyclerView>(R.id.recyclerDatiSpedizione)

    @Test
    fun summaryShowsCartAndCourierAddressTapUpdatesCart() {
        open()
        val cart = serverCart()
        // The cart line appears as the product name plus a separate "x 2" quantity text.
        assertTrue(TestApp.screenTexts(act).containsAll(listOf("Gel da bere classico", "x 2")))
        assertEquals(cart.getDouble("Totale_ordine").moneyFormat(), text(R.id.txtTotale))
        assertEquals(cart.getDouble("Totale_IVA").moneyFormat(), text(R.id.txtIVA))
        assertFalse(v<Button>(R.id.btProcediPagamento).isEnabled)   // payment mode 12 but no shipping yet

        chooseMode("Corriere espresso")
        // "Corriere espresso" is stored on the cart as mode 1.
        assertEquals(1, serverCart().getInt("ID_modalita_spedizione"))
        assertEquals(View.VISIBLE, addresses().visibility)
        assertEquals(serverCart().getDouble("Totale_spese_spedizione").moneyFormat(), text(R.id.txtSpesespedizione))
        assertEquals(2, addresses().adapter!!.itemCount)
        addresses().row(1).performClick()          // the second card: Via Tiburtina (ID 2), after the default
        TestApp.settle()
        // For an IDV user, the chosen address ID goes under `ID_utente_spedizione` and the cliente
        // key stays 0. The cliente test checks the reverse.
        assertEquals(2, serverCart().getInt("ID_utente_spedizione"))
        assertEquals(0, serverCart().getInt("ID_cliente_spedizione"))
        // The adapter keeps the chosen address as `selected`, so the summary can mark it.
        assertEquals(2, (addresses().adapter as IndirizziSpedizioneAdapter).selected!!.ID)

        assertTrue(v<Button>(R.id.btProcediPagamento).isEnabled)
        v<Button>(R.id.btProcediPagamento).performClick()
        TestApp.settle()
        val pay = shadowOf(act).nextStartedActivity
        assertEquals(PagamentoActivity::class.java.name, pay.component!!.className)
        // The payment intent carries the recipient name, the address as one line, the order total
        // and the allowed payment modes, where 12 must be present.
        assertEquals("Ivo Rossi", pay.getStringExtra("nome"))
        assertEquals("Via Tiburtina 200, 00159, Roma", pay.getStringExtra("indirizzo"))
        assertEquals(serverCart().getDouble("Totale_ordine"), pay.getDoubleExtra("totale", -1.0), 0.001)
        assertTrue(pay.getIntegerArrayListExtra("mod_pagamento")!!.contains(12))

        val again = Robolectric.buildActivity(RiepilogoOrdineActivity::class.java).setup().get()   // the summary opened again later
        TestApp.settle()
        again.findViewById<Button>(R.id.btProcediPagamento).performClick()
        TestApp.settle()
        assertEquals("Via Tiburtina 200, 00159, Roma", shadowOf(again).nextStartedActivity.getStringExtra("indirizzo"))   // the cart's, not the default
    }

    @Test
    fun clienteAddressGoesUnderTheClienteKey() {
        // A cliente account has its own addresses, such as Via Roma with ID 6.
        open("cliente", "cliente123")
        chooseMode("Corriere espresso")
        addresses().row(1).performClick()          // Via Roma, ID 6
        TestApp.settle()
        assertEquals(6, serverCart().getInt("ID_cliente_spedizione"))
        assertEquals(0, serverCart().getInt("ID_utente_spedizione"))
    }

    @Test
    fun modeDialogListsActiveModesAndPickupInOfficeHidesAddresses() {
        open()
        v<Button>(R.id.btModModalitaSped).performClick()
        TestApp.settle()
        // The dialog lists only the active modes, in this order.
        assertEquals(listOf("Corriere espresso", "Ritiro in sede", "Punto di ritiro BRT"), dialogItems())
        pickDialogItem("Ritiro in sede")
        assertEquals(2, serverCart().getInt("ID_modalita_spedizione"))
        assertEquals("Ritiro in sede", text(R.id.txtModSpe))
        // Office pickup needs no address, so the address list is hidden.
        assertEquals(View.GONE, addresses().visibility)
        v<Button>(R.id.btProcediPagamento).performClick()
        TestApp.settle()
        val pay = shadowOf(act).nextStartedActivity
        // With office pickup, the mode name takes the recipient's place and the office address is
        // sent as the delivery address.
        assertEquals("Ritiro in sede", pay.getStringExtra("nome"))
        assertEquals("Via dell'Industria 1, Roma", pay.getStringExtra("indirizzo"))
    }

    @Test
    fun anInactiveModeInTheCartDoesNotShiftThePickFromButtonOrLabel() {
        // Both ways of opening the dialog are tried. Each pass inserts another inactive mode at
        // index 2, so by the second pass there are two of them, and the pick by name must still
        // launch the map.
        open()
        for (opener in listOf(R.id.btModModalitaSped, R.id.txtModSpe)) {
            // listed by ID like the cart's modes: after 1 and 2, before the local pickup entry
            act.modSpedizione.add(2, ModalitaSpedizione().apply { ID_modalita_spedizione = 3; nome = "Posta ordinaria" })
            v<View>(opener).performClick()
            TestApp.settle()
            pickDialogItem("Punto di ritiro BRT")
            assertEquals(MapActivity::class.java.name, started().intent.component!!.className)
        }
    }

    @Test
    fun brtPickUpPointIsSearchedNearTheDeviceAndRoundTripsToTheCart() {
        open()
        chooseMode("Punto di ritiro BRT")
        // Choosing BRT starts the map picker for a result with request code 300.
        val map = started()
        assertEquals(MapActivity::class.java.name, map.intent.component!!.className)
        assertEquals(300, map.requestCode)
        assertEquals(1, serverCart().getInt("ID_modalita_spedizione"))   // the first real mode stands in meanwhile

        // Permission and a GPS fix near Milan are set before the picker starts, so its five points
        // are ordered by distance from there.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.4642; longitude = 9.19; time = 1 })
        val picker = startFrom(MapActivity::class.java, map.intent)
        val list = picker.findViewById<ListView>(R.id.listPudo)
        assertEquals(5, list.adapter.count)
        assertEquals("Cartoleria Duomo", list.adapter.getItem(0).toString().lines()[0])   // Milan's point first
        list.performItemClick(null, 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker returns the chosen point as JSON in the "PUDO" extra. It is decoded here to
        // check the point's id.
        assertEquals("P003", Json.decodeFromString(BRTPudo.serializer(), shadowOf(picker).resultIntent.getStringExtra("PUDO")!!).pudoId)

        // Handing the result back stores the point's id on the cart and enables payment.
        returnResult(act, map.intent, picker)
        assertEquals("P003", serverCart().getString("PudoId"))
        assertEquals("Punto di ritiro BRT", text(R.id.txtModSpe))
        assertTrue(v<Button>(R.id.btProcediPagamento).isEnabled)
        v<Button>(R.id.btProcediPagamento).performClick()
        TestApp.settle()
        assertEquals("Punto di ritiro BRT", shadowOf(act).nextStartedActivity.getStringExtra("nome"))

        shadowOf(act).receiveResult(map.intent, Activity.RESULT_CANCELED, null)   // a cancelled pick changes nothing
        TestApp.settle()
        assertEquals("P003", serverCart().getString("PudoId"))
    }

    /** Adds a default address through Aggiungi indirizzo and the editor, as the user does; returns the editor's intent. */
    private fun addAddress(): Intent {
        // "Aggiungi indirizzo" opens the address editor for a result.
        v<Button>(R.id.btModificaDatiSped).performClick()
        TestApp.settle()
        val add = started()
        val editor = startFrom(ModificaIndirizzoSpedizione::class.java, add.intent)
        mapOf(R.id.txtNome to "Ivo", R.id.txtCognome to "Rossi", R.id.txtSpedIndirizzo to "Via Nuova", R.id.txtSpedNumeroCivico to "7",
            R.id.txtSpedCAP to "00118", R.id.txtSpedComune to "Roma", R.id.txtCellulare to "333", R.id.txtEmail to "ivo@mail.example")
            .forEach { (id, s) -> editor.findViewById<EditText>(id).setText(s) }
        // The new address is marked as default, so the summary lists it first.
        editor.findViewById<Switch>(R.id.swPredefinito).isChecked = true
        editor.findViewById<Button>(R.id.buttonSave).performClick()
        TestApp.settle()
        assertTrue(editor.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)   // saved, not cancelled
        // Returning the editor's result makes the summary reload its addresses.
        returnResult(act, add.intent, editor)
        // The returned intent is reused by one caller, which adds an address id to open the editor
        // on an existing address.
        return add.intent
    }

    @Test
    fun addressIsAddedAndEditedAndTheSummaryReloads() {
        open()
        chooseMode("Corriere espresso")
        val add = addAddress()
        // Two existing addresses plus the new one make three.
        assertEquals(3, addresses().adapter!!.itemCount)
        assertTrue(TestApp.screenTexts(act).contains("Via Nuova 7, 00118, Roma"))   // the new default, first

        // `putExtra` sets "idindirizzo" to 2 on that same intent, and `create()` alone builds the
        // editor, which the save click below comes before any settle.
        val edit = Robolectric.buildActivity(ModificaIndirizzoSpedizione::class.java,
            add.putExtra("idindirizzo", 2)).create().get()
        var crash: Throwable? = null
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crash = e }   // where a click handler's exception ends
        edit.findViewById<Button>(R.id.buttonSave).performClick()   // before the address has loaded: nothing to save yet
        TestApp.settle()
        // The handler is reset so that later tests see exceptions the usual way.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertNull(crash)
        // Once settled, the editor holds address 2, Via Tiburtina, and a second save sends the new
        // house number.
        assertEquals("Via Tiburtina", edit.findViewById<EditText>(R.id.txtSpedIndirizzo).text.toString())
        edit.findViewById<EditText>(R.id.txtSpedNumeroCivico).setText("201")
        edit.findViewById<Button>(R.id.buttonSave).performClick()
        TestApp.settle()
        assertEquals("201", serverCall { s, cb -> s.getIndirizzoSpedizione(cb, "2") }.getString("Numero_civico"))
    }

    @Test
    fun accountWithNoAddressOpensTheSummaryAndAddsItsFirst() {
        // Without an address, the account ships nowhere until it adds one.
        open("cliente2", "cliente456") { serverCall { s, cb -> s.deleteIndirizzoSpedizione(cb, "7") } }   // its only address
        chooseMode("Corriere espresso")
        assertEquals("Corriere espresso", text(R.id.txtModSpe))   // the summary filled in, no "Errore interno"
        // The list is empty but present, and it still works for the first address.
        assertEquals(0, addresses().adapter!!.itemCount)
        v<Button>(R.id.btProcediPagamento).performClick()   // no address to ship to: said so, payment not opened
        TestApp.settle()
        assertEquals("Indica un indirizzo di spedizione", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(act).nextStartedActivity)
        addAddress()
        assertEquals(1, addresses().adapter!!.itemCount)
        assertTrue(TestApp.screenTexts(act).contains("Via Nuova 7, 00118, Roma"))
    }

    @Test
    fun vouchersTypedOrPickedAndDeletedOneAtATime() {
        open()
        // This field takes the discount code, and the IME "done" action sends it to the cart.
        val code = v<EditText>(R.id.labelVoucher)
        code.setText("NONESISTE")
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        TestApp.settle()
        // An unknown code leaves the cart's `Voucher` empty.
        assertEquals("", serverCart().getString("Voucher"))
        code.setText("SCONTO10")
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        TestApp.settle()
        assertEquals("SCONTO10", serverCart().getString("Voucher"))
        assertEquals("SCONTO10", code.text.toString())
        // Once a code is applied, the discount from the cart is shown and the delete button
        // appears.
        assertEquals(serverCart().getDouble("Totale_sconto").moneyFormat(), text(R.id.txtSconto))
        assertEquals(View.VISIBLE, v<View>(R.id.button_delete_voucher).visibility)

        // The gift-voucher button opens the voucher list for a result, with request code 3.
        v<View>(R.id.buttonvoucherRegalo).performClick()
        TestApp.settle()
        val pick = started()
        assertEquals(3, pick.requestCode)
        val list = startFrom(VoucherActivity::class.java, pick.intent)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Finds the REGALO20 row by its text. Tapping it sets the list's result code to 200.
        val row = (0 until rv.adapter!!.itemCount).map { rv.row(it) }.first { it.findViewById<TextView>(R.id.txtVoucher).text == "REGALO20" }
        row.performClick()
        TestApp.settle()
        assertEquals(200, shadowOf(list).resultCode)
        returnResult(act, pick.intent, list)
        assertEquals("REGALO20", serverCart().getString("Voucher_regalo"))

        // Each delete button clears only its own voucher on the cart.
        v<View>(R.id.button_delete_voucher_regalo).performClick()
        TestApp.settle()
        assertEquals("", serverCart().getString("Voucher_regalo"))
        assertEquals("SCONTO10", serverCart().getString("Voucher"))   // the other voucher stays
        v<View>(R.id.button_delete_voucher).performClick()
        TestApp.settle()
        assertEquals("", serverCart().getString("Voucher"))
        // Once the discount code is gone, its delete button hides again.
        assertEquals(View.GONE, v<View>(R.id.button_delete_voucher).visibility)
    }
}
