/*
 * Drives the cart tab of `HomeActivity`, finding each line by its product name and comparing three
 * views of it after every tap: the row's quantity text, the navigation badge, and the server's
 * cart. The server's cart is read back through `serverCart`. Each test first fills the cart with
 * `loginWithCart`, then calls `openCart`. That order matters: `openCart` sets `home`, which every
 * helper reads, and the activity has to load the cart that is already on the server. Taps move a
 * quantity by the article's step and never past its stock. A removal drops the whole line and
 * re-adds the remainder, which the server may refuse.
 */
package it.jalnenix.foreveritalia.carrello

import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.flussoordine.RiepilogoOrdineActivity
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.moneyFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class CarrelloTest {
    /**
     * Set only by `openCart`, so helpers called before it fail with an uninitialized-property
     * error.
     */
    private lateinit var home: HomeActivity

    /**
     * Lays out and scans every adapter position. It returns null when no row shows the name, which
     * is how the tests assert that a line is gone.
     */
    private fun row(name: String): View? {
        val rv = home.findViewById<RecyclerView>(R.id.list)
        return (0 until rv.adapter!!.itemCount).map { rv.row(it) }.firstOrNull { it.findViewById<TextView>(R.id.txtNomeProdotto).text == name }
    }
    /**
     * Settles after each tap, so the server reply and the redraw are done before the next check.
     */
    private fun tap(name: String, button: Int) { row(name)!!.findViewById<ImageButton>(button).performClick(); TestApp.settle() }
    private fun qty(name: String) = row(name)!!.findViewById<TextView>(R.id.txtQTA).text.toString()
    /**
     * Returns null when the server's cart has no line for the article, rather than 0.
     */
    private fun serverQty(id: Int) = serverCart().getJSONArray("Articoli").let { a ->
        (0 until a.length()).map { a.getJSONObject(it) }.firstOrNull { it.getInt("ID_articolo") == id }?.getInt("Quantita") }
    /**
     * The `!!` makes a test fail outright if the cart item has no badge at all.
     */
    private fun badge() = home.findViewById<BottomNavigationView>(R.id.bottom_navigation).getBadge(R.id.bottom_carrello)!!
    private fun shown(id: Int) = home.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Settles once so the home finishes loading before the cart tab is selected, then settles
     * again for the cart itself. The controller is returned so that a test can drive the
     * lifecycle.
     */
    private fun openCart(): ActivityController<HomeActivity> {
        val c = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home = c.get()
        TestApp.settle()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_carrello
        TestApp.settle()
        return c
    }

    @Test
    fun cartStepsByTheMultipleWithinStockRemovesByReAddingTheRestAndEmpties() {
        loginWithCart("idv", "idv123", 11 to 5, 3 to 2)   // Kit: stock 5, step 1 (full); Tisana: step 2
        openCart()

        val cart: JSONObject = serverCart()
        assertEquals("5", qty("Kit avvio attività"))
        assertFalse(row("Kit avvio attività")!!.findViewById<ImageButton>(R.id.btAdd).isEnabled)   // 5 + 1 > stock 5
        assertTrue(row("Tisana alle erbe")!!.findViewById<ImageButton>(R.id.btAdd).isEnabled)
        // The total shown includes VAT: `Totale` plus `Totale_IVA`, in money format.
        assertEquals((cart.getDouble("Totale") + cart.getDouble("Totale_IVA")).moneyFormat(), home.findViewById<TextView>(R.id.txtTotale).text)
        // Points are shown with exactly three decimals and the Italian comma.
        assertEquals(DecimalFormat("0.000", DecimalFormatSymbols(Locale.ITALIAN)).format(cart.getDouble("Totale_punti")),
            home.findViewById<TextView>(R.id.teCC).text)
        assertEquals(7, badge().number)   // units, not lines
        home.findViewById<View>(R.id.btProcedi).performClick()
        TestApp.settle()
        assertEquals(RiepilogoOrdineActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // Tisana moves by its step of 2, so 2 becomes 4 and the badge goes from 5 + 2 to 5 + 4 =
        // 9.
        tap("Tisana alle erbe", R.id.btAdd)
        assertEquals(4, serverQty(3))
        assertEquals("4", qty("Tisana alle erbe"))
        assertEquals(9, badge().number)

        tap("Kit avvio attività", R.id.btRem)   // the line goes, then 5 - 1 comes back
        // A step of 1 takes the kit from 5 to 4.
        assertEquals(4, serverQty(11))
        // With 4 in the cart, 4 + 1 fits within the stock of 5, so add is enabled again.
        assertTrue(row("Kit avvio attività")!!.findViewById<ImageButton>(R.id.btAdd).isEnabled)

        // Removing one step of Tisana takes 4 down to 2.
        tap("Tisana alle erbe", R.id.btRem)
        assertEquals(2, serverQty(3))
        tap("Tisana alle erbe", R.id.btRem)   // 2 - 2: nothing to re-add
        assertNull(serverQty(3))
        assertNull(row("Tisana alle erbe"))

        // The kit's remaining 4 units go one at a time, which empties the cart: the empty label
        // shows, proceed hides and the badge disappears.
        repeat(4) { tap("Kit avvio attività", R.id.btRem) }
        assertEquals(0, serverCart().getJSONArray("Articoli").length())
        assertTrue(shown(R.id.lblNoOrdini))
        assertFalse(shown(R.id.btProcedi))
        assertFalse(badge().isVisible)
    }

    @Test
    fun refusedReAddAfterTheRemoveShowsTheLineGone() {
        // The IDV user holds all 5 kits in the cart.
        loginWithCart("idv", "idv123", 11 to 5)
        assertNull(TestApp.login("premium", "premium123"))   // meanwhile another buyer orders 2 of the 5 kits
        // The premium buyer adds 2 kits, sets shipping mode 2 and confirms the first order step.
        // After that, 3 kits are left in stock.
        serverCall { s, cb -> s.addCarrello(cb, 11, 2) }
        serverCall { s, cb -> s.updateCarrello(cb, mapOf("ID_modalita_spedizione" to "2")) }
        serverCall { s, cb -> s.confermaOrdineStep1(cb, mapOf("Piattaforma" to "test")) }
        // The IDV user logs back in before the cart is opened, so the screen shows the IDV cart.
        assertNull(TestApp.login("idv", "idv123"))
        openCart()
        tap("Kit avvio attività", R.id.btRem)   // the line goes; its 4 no longer fit in the 3 left
        assertNull(serverQty(11))
        assertNull(row("Kit avvio attività"))
    }

    @Test
    fun leavingTheCartWhileAStepIsSentIsNoCrash() {
        // One line of Tisana, 2 units, step 2.
        loginWithCart("idv", "idv123", 3 to 2)
        val c = openCart()
        // Only the main looper is idled after this click, not a full `settle`, so the request goes
        // out but its reply is not yet handled.
        row("Tisana alle erbe")!!.findViewById<ImageButton>(R.id.btAdd).performClick()
        shadowOf(Looper.getMainLooper()).idle()   // the step is sent
        c.pause().stop().destroy()
        // The reply then arrives after the activity is destroyed. The test passes if nothing
        // throws and the server still counted the step.
        TestApp.settle()
        assertEquals(4, serverQty(3))
    }
}
