/*
 * Robolectric tests for paying the cart or an existing order, for the payment page's back button,
 * for the order detail and for the my-orders list. Most tests run as cliente. Tests build
 * PagamentoActivity from the extras the summary or the detail screen sends, pay through payOnPage,
 * and read the resulting orders through newestOrder and call. Whether the page approves depends on
 * approvePayments on the backend kept in setUp; a test that never approves gets 500. One test
 * destroys the screen while loads are still pending, and another stops the stub server to check
 * that failures end with messages and no spinner.
 */
package it.jalnenix.foreveritalia.ordini

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.flussoordine.PagamentoActivity
import it.jalnenix.foreveritalia.flussoordine.ordinecompletato.OrdineCompletatoActivity
import it.jalnenix.foreveritalia.flussoordine.paypal.PaypalWebActivity
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.mieiordini.DettaglioOrdine
import it.jalnenix.foreveritalia.mieiordini.OrdiniAdapter
import it.jalnenix.foreveritalia.moneyFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Issue 6: paying the cart or an order through the PayPal stand-in page, my orders, order detail. */
@RunWith(RobolectricTestRunner::class)
class PagamentoTest {
    /**
     * Set in setUp; tests call approvePayments(true) on it before an approved payment.
     */
    private lateinit var backend: StubServer

    @Before
    fun setUp() {
        backend = TestApp.backend()
        TestApp.login("cliente", "cliente123")
    }

    /** A cart with one line and pick-up at the seat (no address needed), then the payment screen as the summary opens it. */
    private fun pagamentoDelCarrello(): PagamentoActivity {
        // Adds article 1 and sets shipping mode 2, pick-up, so the extras need no real delivery
        // address.
        call { s, cb -> s.addCarrello(cb, 1, 2) }
        call { s, cb -> s.updateCarrello(cb, mapOf("ID_modalita_spedizione" to "2")) }
        // The extras mirror the summary's: shipping name and address, a total of 20.0, and a
        // single allowed payment mode, 12.
        val i = Intent(RuntimeEnvironment.getApplication(), PagamentoActivity::class.java)
            .putExtra("nome", "Ritiro in sede").putExtra("indirizzo", "Via dell'Industria 1, Roma")
            .putExtra("totale", 20.0).putIntegerArrayListExtra("mod_pagamento", arrayListOf(12))
        return Robolectric.buildActivity(PagamentoActivity::class.java, i).setup().get().also { TestApp.settle() }
    }

    @Test
    fun approvedPaymentPaysTheOrderAndClearsTheCart() {
        backend.approvePayments(true)
        val pagamento = pagamentoDelCarrello()
        // Mode 12 is shown as PayPal / carta.
        assertEquals("PayPal / carta", pagamento.findViewById<TextView>(R.id.txtModPagamento).text.toString())

        assertEquals(200, payOnPage(pagamento))

        // started drains every activity started so far, and the completion screen must be among
        // them.
        assertTrue(OrdineCompletatoActivity::class.java.name in started(pagamento))
        val ordine = newestOrder()
        // An approved payment leaves outcome 2 and the order no longer payable in the app, and it
        // empties the cart.
        assertEquals(2, ordine.getInt("ID_ordine_esito"))
        assertFalse(ordine.getBoolean("Pagabile_app"))
        assertEquals(0, call { s, cb -> s.getCarrello(cb) }.getJSONArray("Articoli").length())

        // The completion screen's button returns home with CLEAR_TASK and NEW_TASK, so home
        // replaces the whole task.
        val fatto = Robolectric.buildActivity(OrdineCompletatoActivity::class.java).setup().get()
        fatto.findViewById<Button>(R.id.button5).performClick()
        TestApp.settle()
        val home = shadowOf(fatto).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
    }

    @Test
    fun cancelledPaymentLeavesTheOrderUnpaid() {
        // Payments are not approved here, so the page answers 500.
        val pagamento = pagamentoDelCarrello()

        assertEquals(500, payOnPage(pagamento))

        // A cancelled payment shows the cancel toast and starts no completion screen.
        assertEquals(pagamento.getString(R.string.ordini_pagamento_annullato), ShadowToast.getTextOfLatestToast())
        assertFalse(OrdineCompletatoActivity::class.java.name in started(pagamento))
        val ordine = newestOrder()
        // The order stays at outcome 1 and can still be paid in the app.
        assertEquals(1, ordine.getInt("ID_ordine_esito"))
        assertTrue(ordine.getBoolean("Pagabile_app"))
        // Paying again goes to the same order, now approved.
        backend.approvePayments(true)
        // Paying again from the same screen after approval reuses the same order id rather than
        // adding a new one, and moves that order to outcome 2.
        assertEquals(200, payOnPage(pagamento))
        assertEquals(ordine.getInt("ID_ordine"), newestOrder().getInt("ID_ordine"))
        assertEquals(2, newestOrder().getInt("ID_ordine_esito"))
    }

    @Test
    fun paypalPageBackButtonAnswers500() {
        // Built directly with the extras the page takes: an id, the page URL and its token.
        val i = Intent(RuntimeEnvironment.getApplication(), PaypalWebActivity::class.java)
            .putExtra("id", "x").putExtra("url", "https://shop.store.example/paypal/5001?token=st-5001-seed").putExtra("token", "st-5001-seed")
        val page = Robolectric.buildActivity(PaypalWebActivity::class.java, i).setup().get()
        // The back button finishes the page with 500, the same code a cancelled payment gets.
        page.findViewById<ImageButton>(R.id.back_button).performClick()
        assertTrue(page.isFinishing)
        assertEquals(500, shadowOf(page).resultCode)
    }

    /**
     * Opens the detail of the given order with fixed stato and esito labels, then settles so the
     * order loads.
     */
    private fun dettaglio(id: Int) = Robolectric.buildActivity(DettaglioOrdine::class.java,
        Intent(RuntimeEnvironment.getApplication(), DettaglioOrdine::class.java).putExtra("idordine", id)
            .putExtra("stato", "In attesa di pagamento").putExtra("esito", "Lavorazione")).setup().get().also { TestApp.settle() }

    @Test
    fun paysAnExistingOrderFromItsDetailAndThenHidesThePayButton() {
        backend.approvePayments(true)
        // Order 5001 is waiting for payment, so the pay button shows.
        val d = dettaglio(5001)
        val pay = d.findViewById<Button>(R.id.button_pay)
        assertEquals(View.VISIBLE, pay.visibility)
        pay.performClick()
        TestApp.settle()
        val i = shadowOf(d).nextStartedActivity
        // Pay starts PagamentoActivity with the order id and the shop token, not with cart extras.
        assertEquals(5001, i.getIntExtra("ordine", 0))
        assertEquals("st-5001-seed", i.getStringExtra("shop"))
        val pagamento = Robolectric.buildActivity(PagamentoActivity::class.java, i).setup().get().also { TestApp.settle() }

        assertEquals(200, payOnPage(pagamento))

        assertTrue(OrdineCompletatoActivity::class.java.name in started(pagamento))
        // A fresh detail screen for the same order hides the pay button once the order is paid.
        assertEquals(View.GONE, dettaglio(5001).findViewById<Button>(R.id.button_pay).visibility)
    }

    @Test
    fun orderDetailShowsTheOrder() {
        // Switches to the premium account, which owns order 5002.
        TestApp.login("premium", "premium123")
        val d = dettaglio(5002)
        // Reads the order straight from the API so that its total can be compared after
        // moneyFormat.
        val o = call { s, cb -> s.getOrdine("5002", cb) }.getJSONObject("Data")
        assertEquals("#5002", d.findViewById<TextView>(R.id.txtIDOrdine).text.toString())
        assertEquals("Spedito", d.findViewById<TextView>(R.id.txtNote).text.toString())
        assertEquals(o.getDouble("Totale_fatturato").moneyFormat(), d.findViewById<TextView>(R.id.txtTotale).text.toString())
        assertEquals(1, d.findViewById<RecyclerView>(R.id.rvArticoliOrdine).adapter!!.itemCount)
        // This order shows its address, no pay button, and a tracking button that opens the
        // order's tracking link.
        assertEquals(View.VISIBLE, d.findViewById<TextView>(R.id.textAddress).visibility)
        assertEquals(View.GONE, d.findViewById<Button>(R.id.button_pay).visibility)
        val tracking = d.findViewById<Button>(R.id.buttonTracking)
        assertEquals(View.VISIBLE, tracking.visibility)
        tracking.performClick()
        TestApp.settle()
        assertEquals("https://store.example/tracking/5002", shadowOf(d).nextStartedActivity.dataString)
    }

    @Test
    fun myOrdersListsTheOrdersWithTheirStatus() {
        TestApp.login("idv", "idv123")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { TestApp.settle() }
        home.findViewById<Button>(R.id.btnOrdini).performClick()
        TestApp.settle()
        val righe = rows(home.findViewById(R.id.rvOrdini))
        // The two orders of the IDV are sorted so that row order does not matter; the item counts
        // also show the singular and plural labels.
        assertEquals(listOf("Annullato", "Pagato"), righe.map { text(it, R.id.txtStatoOrdine) }.sorted())
        assertEquals(listOf("1 ARTICOLO", "2 ARTICOLI"), righe.map { text(it, R.id.txtNumArticoli) }.sorted())
        assertEquals(View.GONE, home.findViewById<TextView>(R.id.lblNoOrdini).visibility)
        // Tapping a row opens DettaglioOrdine.
        righe[0].performClick()
        TestApp.settle()
        assertEquals(DettaglioOrdine::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        val rv = home.findViewById<RecyclerView>(R.id.rvOrdini)
        (rv.adapter as OrdiniAdapter).ordini[0].esito_Ordine = null   // a status the list of statuses lacks
        // After the first order's esito_Ordine is set to null, its rebuilt row passes Sconosciuto
        // as stato.
        rows(rv)[0].performClick()
        TestApp.settle()
        assertEquals("Sconosciuto", shadowOf(home).nextStartedActivity.getStringExtra("stato"))

        // The gold account has no orders, so the empty label shows.
        TestApp.login("gold", "gold123")
        val vuota = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { TestApp.settle() }
        vuota.findViewById<Button>(R.id.btnOrdini).performClick()
        TestApp.settle()
        assertEquals(View.VISIBLE, vuota.findViewById<TextView>(R.id.lblNoOrdini).visibility)
    }

    @Test
    fun leavingMyOrdersBeforeTheyArriveIsNoCrash() {
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup().also { TestApp.settle() }
        c.get().findViewById<Button>(R.id.btnOrdini).performClick()
        shadowOf(Looper.getMainLooper()).idle()   // the screen opens and asks for the statuses
        // Destroys home while the order statuses are still on their way. Settling afterwards
        // delivers the late answers, and the test fails only if that throws.
        c.pause().stop().destroy()
        TestApp.settle()
    }

    @Test
    fun myOrdersAndOrderDetailSaySoWhenTheServerCannotBeReached() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { TestApp.settle() }
        // Counts toasts beforehand, so the test can check that exactly two new ones appear.
        val toasts = ShadowToast.shownToastCount()
        // Stopping the server makes both the status load and the order detail load fail.
        StubServer.stop()
        home.findViewById<Button>(R.id.btnOrdini).performClick()
        TestApp.settle()
        assertEquals(View.GONE, home.findViewById<View>(R.id.pbLoading).visibility)   // the statuses failed: a message, no spinner
        // The detail screen closes itself when its order cannot be read.
        assertTrue(dettaglio(5001).isFinishing)
        assertEquals(toasts + 2, ShadowToast.shownToastCount())   // one for each
        // Restores the backend for the tests that run after this one.
        TestApp.backend()
    }
}
