/*
 * Robolectric tests for ordering on behalf of one of the IDV's diretti. They cover choosing the
 * person, browsing that person's catalogue, keeping that person's cart apart from the user's own,
 * and paying it. Every test logs in as idv in setUp. The serialized Diretto in carla is the extra
 * handed to each screen. The call helper reaches Carla's cart when given one of her screens as
 * context, and the user's own cart with the default application context.
 */
package it.jalnenix.foreveritalia.ordini

import android.content.Intent
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.EditText
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.contoTerzi.CarrelloActivity
import it.jalnenix.foreveritalia.contoTerzi.ContoTerziActivity
import it.jalnenix.foreveritalia.contoTerzi.SelezionaDirettoActivity
import it.jalnenix.foreveritalia.flussoordine.PagamentoActivity
import it.jalnenix.foreveritalia.flussoordine.RiepilogoOrdineActivity
import it.jalnenix.foreveritalia.prodotti.ElencoProdotti
import it.jalnenix.foreveritalia.prodotti.ProdottiSingoloVisualizzaActivity
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import kotlinx.serialization.json.Json
import org.json.JSONObject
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
import org.robolectric.fakes.RoboMenuItem
import stubs.server.StubServer

/** Issue 9: ordering for one of the IDV's diretti. */
@RunWith(RobolectricTestRunner::class)
class ContoTerziTest {
    /**
     * Set in setUp; the payment test uses it to approve payments.
     */
    private lateinit var backend: StubServer
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Carla's Diretto as JSON, the form the screens take in their diretto extra. Her code CLI201
     * and client id 201 come back in later assertions.
     */
    private val carla = Json.encodeToString(Diretto.serializer(), Diretto(0, 201, "Carla", "Neri", "CLI201", "Neri Carla"))

    @Before
    fun setUp() {
        // Keeps the backend for tests that change how it behaves, then logs in as the IDV that
        // every test acts for.
        backend = TestApp.backend()
        TestApp.login("idv", "idv123")
    }

    /**
     * Builds ContoTerziActivity for Carla and settles pending work so her catalogue has loaded. It
     * returns the controller so a test can pause and resume the activity.
     */
    private fun contoTerzi() = Robolectric.buildActivity(ContoTerziActivity::class.java,
        Intent(app, ContoTerziActivity::class.java).putExtra("diretto", carla)).setup().also { TestApp.settle() }

    /**
     * Lists the ID_articolo of each line in the cart's Articoli array; an empty cart gives an
     * empty list.
     */
    private fun ids(cart: JSONObject) = (0 until cart.getJSONArray("Articoli").length()).map { cart.getJSONArray("Articoli").getJSONObject(it).getInt("ID_articolo") }

    @Test
    fun choosesThePersonFromTheSortedFilteredList() {
        val a = Robolectric.buildActivity(SelezionaDirettoActivity::class.java).setup().get().also { TestApp.settle() }
        val rv = a.findViewById<RecyclerView>(R.id.rvDiretti)
        fun nomi() = rows(rv).map { text(it, R.id.codiceDiretto) }
        // The selection list shows the three diretti in this fixed order. Row 0's type line joins
        // its categories with slashes.
        assertEquals(listOf("Bianchi Paola", "Neri Carla", "Gialli Luca"), nomi())
        assertEquals("Incaricati/Premium/Gold", text(rows(rv)[0], R.id.tipoDiretto))
        val cerca = a.findViewById<EditText>(R.id.searchText)
        // Searching Gia leaves only Gialli Luca.
        cerca.setText("Gia"); TestApp.settle()
        assertEquals(listOf("Gialli Luca"), nomi())
        // Ne is not enough to bring back Neri Carla: the list still shows only Gialli Luca.
        cerca.setText("Ne"); TestApp.settle()
        assertEquals(listOf("Gialli Luca"), nomi())
        // An empty search brings all three back.
        cerca.setText(""); TestApp.settle()
        assertEquals(3, nomi().size)

        // Row 1 is Neri Carla. Tapping it starts ContoTerziActivity with her JSON, which is
        // recognised by her code.
        rows(rv)[1].performClick()
        TestApp.settle()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(ContoTerziActivity::class.java.name, i.component!!.className)
        assertTrue(i.getStringExtra("diretto")!!.contains("\"CLI201\""))
    }

    @Test
    fun theirCatalogueHasTheirNameTheGridAndTheCartButton() {
        // Keeps the controller so the test can drive the lifecycle later.
        val c = contoTerzi()
        val ct = c.get()
        assertEquals("Neri Carla", ct.findViewById<ForeverToolBar>(R.id.toolbar).getSubtitle())
        val elenco = ct.supportFragmentManager.findFragmentById(R.id.elencoProdottiContoTerzi) as ElencoProdotti
        assertTrue(elenco.requireView().findViewById<RecyclerView>(R.id.rvProdotti).adapter!!.itemCount > 0)
        // The search menu item shows the catalogue's search field.
        ct.onOptionsItemSelected(RoboMenuItem(R.id.app_bar_search))
        assertEquals(View.VISIBLE, elenco.requireView().findViewById<EditText>(R.id.txtCerca).visibility)
        // Her cart is still empty, so the cart button starts disabled.
        assertFalse(ct.findViewById<View>(R.id.fabCarrello).isEnabled)

        // Adds one of article 2 through the activity's context, so it goes to Carla's cart.
        // Pausing and resuming lets the screen see the cart and enable the button.
        call(ct) { s, cb -> s.addCarrello(cb, 2, 1) }
        c.pause().resume(); TestApp.settle()
        assertTrue(ct.findViewById<View>(R.id.fabCarrello).isEnabled)
        ct.findViewById<View>(R.id.fabCarrello).performClick(); TestApp.settle()
        val i = shadowOf(ct).nextStartedActivity
        assertEquals(CarrelloActivity::class.java.name, i.component!!.className)
        // The cart screen gets Carla's JSON unchanged.
        assertEquals(carla, i.getStringExtra("diretto"))
    }

    @Test
    fun productsGoToTheCartOfWhomTheyAreAddedFor() {
        val ct = contoTerzi().get()
        val grid = (ct.supportFragmentManager.findFragmentById(R.id.elencoProdottiContoTerzi) as ElencoProdotti)
            .requireView().findViewById<RecyclerView>(R.id.rvProdotti)
        // Tapping the first product opens its detail page. The test builds that page from the same
        // intent and taps Acquista on it.
        rows(grid)[0].performClick(); TestApp.settle()
        val i = shadowOf(ct).nextStartedActivity
        assertEquals(ProdottiSingoloVisualizzaActivity::class.java.name, i.component!!.className)
        val prodotto = Robolectric.buildActivity(ProdottiSingoloVisualizzaActivity::class.java, i).setup().get().also { TestApp.settle() }
        prodotto.findViewById<Button>(R.id.btAcquista).performClick(); TestApp.settle()
        // The product that was added is the one named by the intent's itemid extra.
        val scelto = i.getIntExtra("itemid", -1)

        // The bought item is in Carla's cart (activity context) and not in the user's own cart
        // (application context).
        assertEquals(listOf(scelto), ids(call(ct) { s, cb -> s.getCarrello(cb) }))
        assertEquals(emptyList<Int>(), ids(call { s, cb -> s.getCarrello(cb) }))
        // and the other way round
        call { s, cb -> s.addCarrello(cb, 4, 1) }
        // Adding article 4 to the user's own cart leaves Carla's cart as it was.
        assertEquals(listOf(4), ids(call { s, cb -> s.getCarrello(cb) }))
        assertEquals(listOf(scelto), ids(call(ct) { s, cb -> s.getCarrello(cb) }))
    }

    @Test
    fun theirCartGoesToSummaryAndPaymentWithTheirName() {
        // Payments are approved, so the payment page answers 200.
        backend.approvePayments(true)
        // The activity is only created at this point, so her cart can be filled before start and
        // resume load it.
        val carrello = Robolectric.buildActivity(CarrelloActivity::class.java,
            Intent(app, CarrelloActivity::class.java).putExtra("diretto", carla)).create()
        val ca = carrello.get()
        call(ca) { s, cb -> s.addCarrello(cb, 1, 1) }
        // Shipping mode 2 is set on Carla's cart; this is the same value the own-cart payment test
        // uses for pick-up.
        call(ca) { s, cb -> s.updateCarrello(cb, mapOf("ID_modalita_spedizione" to "2")) }
        carrello.start().resume().visible(); TestApp.settle()
        assertEquals("Neri Carla", ca.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).subtitle)
        assertEquals(1, ca.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        // Procedi opens the order summary and passes Carla along.
        ca.findViewById<Button>(R.id.btProcedi).performClick(); TestApp.settle()
        val riepilogo = shadowOf(ca).nextStartedActivity
        assertEquals(RiepilogoOrdineActivity::class.java.name, riepilogo.component!!.className)
        assertEquals(carla, riepilogo.getStringExtra("diretto"))

        // The summary hands "diretto" on to the payment screen; paying concludes her cart, not the user's.
        val pagamento = Robolectric.buildActivity(PagamentoActivity::class.java,
            Intent(app, PagamentoActivity::class.java).putExtra("diretto", carla).putExtra("totale", 10.0)).setup().get()
        // A 200 from the payment page means the payment went through.
        assertEquals(200, payOnPage(pagamento))
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // After paying, no CT_CLI201 key is left in the default preferences.
        assertFalse(prefs.contains("CT_CLI201"))
        val ordine = newestOrder()
        // The newest order belongs to her client id, 201, and has outcome 2, the value the
        // approved own-cart payment also reaches.
        assertEquals(201, ordine.getInt("ID_cliente"))
        assertEquals(2, ordine.getInt("ID_ordine_esito"))
    }
}
