package it.jalnenix.foreveritalia.catalogo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.RoundedSquareImageView
import it.jalnenix.foreveritalia.SearchResultsActivity
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.localdata.Preferiti
import it.jalnenix.foreveritalia.prodotti.CategorieView
import it.jalnenix.foreveritalia.prodotti.ProdottiAdapter
import it.jalnenix.foreveritalia.prodotti.ProdottiSingoloVisualizzaActivity
import it.jalnenix.foreveritalia.prodottiNonDisponibili.ProdottiNonDisponibiliAdapter
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.AuthInfo
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.jalnenix.foreveritalia.servercomm.ServerApi
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class CatalogoTest {
    private val started = mutableListOf<ActivityController<*>>()

    // A first ServerApi with no session runs doAuth on the empty stored credentials; its failure
    // starts LoginActivity from the application context, which Robolectric refuses.
    @Before fun backend() { TestApp.backend(); if (authInfo == null) authInfo = AuthInfo() }

    private fun login(u: String, p: String) = assertEquals(null, TestApp.login(u, p))

    @After fun close() { started.forEach { it.pause().stop().destroy() }; idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!cond()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            idle(); Thread.sleep(20)
        }
    }

    private fun <A : android.app.Activity> start(c: Class<A>, i: Intent? = null): A =
        Robolectric.buildActivity(c, i).also { started.add(it) }.setup().get()

    /** HomeActivity of a logged-in IDV, moved to the catalogue by the bottom bar as the user does. */
    private fun catalogue(): HomeActivity {
        login("idv", "idv123")
        val a = start(HomeActivity::class.java)
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_catalogo
        loaded(a)
        return a
    }

    private fun grid(a: android.app.Activity) = a.findViewById<RecyclerView>(R.id.rvProdotti)

    private fun loaded(a: android.app.Activity) = until("catalogue loaded") {
        grid(a)?.adapter != null && a.findViewById<ProgressBar>(R.id.prodottispinner).visibility == View.GONE
    }

    /** Binds every row of the grid through ProdottiAdapter and returns the rows' holders. */
    private fun rows(a: android.app.Activity): List<ProdottiAdapter.ViewHolder> {
        val rv = grid(a); val ad = rv.adapter as ProdottiAdapter
        return (0 until ad.itemCount).map { p -> ad.createViewHolder(rv, 0).also { ad.bindViewHolder(it, p) } }
    }

    private fun names(a: android.app.Activity) = rows(a).map { it.nome.text.toString() }

    private fun type(a: android.app.Activity, s: String) {
        a.findViewById<EditText>(R.id.txtCerca).setText(s)
        until("search '$s' sent") { a.findViewById<ProgressBar>(R.id.prodottispinner).visibility == View.VISIBLE }
        loaded(a)
    }

    @Test fun browseGridPagesByOffset() {
        val a = catalogue()
        val rv = grid(a)
        val r = rows(a)
        assertEquals(10, r.size) // the stand-in's page size; 10 of the IDV's articles are in stock
        assertEquals("Gel da bere classico", r[0].nome.text.toString())
        assertEquals("Bevande - Art. ART001", r[0].cat.text.toString())
        assertEquals("CC  12,000", r[0].cc.text.toString())
        assertTrue(r[0].prezzo.text.startsWith("€"))
        assertEquals(View.GONE, a.findViewById<TextView>(R.id.lblNoArticoli).visibility)
        // Rows show their picture in the XML-declared RoundedSquareImageView, square on the height.
        val img = r[0].img as RoundedSquareImageView
        img.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
        assertEquals(120, img.measuredWidth)
        // Scrolling to the end asks for the next page at offset = items held (10): an empty page,
        // so the list keeps its 10 (offset 0 would have appended them again).
        rv.scrollBy(0, 20000)
        assertEquals(View.VISIBLE, a.findViewById<ProgressBar>(R.id.prodottispinner).visibility)
        loaded(a)
        assertEquals(10, names(a).distinct().size)
        assertEquals(10, rv.adapter!!.itemCount)
    }

    @Test fun filterByCategory() {
        val a = catalogue()
        val cv = a.findViewById<CategorieView>(R.id.categorieView)
        val tabs = a.findViewById<TabLayout>(R.id.tabLayoutCategorie)
        until("categories") { tabs.tabCount > 0 }
        // active categories visible to utenti, in the stand-in's order
        assertEquals(listOf("Bevande", "Cura della persona", "Integratori", "Kit incaricati"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The filter item shows the tabs and reloads with the selected category (the first tab).
        shadowOf(a).clickMenuItem(R.id.app_filter)
        assertEquals(View.VISIBLE, cv.visibility)
        assertEquals("Bevande", cv.selectedCat!!.nome)
        until("Bevande reloaded") { grid(a).adapter!!.itemCount < 10 }
        assertEquals(listOf("Gel da bere classico", "Gel da bere ai frutti", "Tisana alle erbe"), names(a))
        // Picking a category replaces the list with that category's articles from offset 0.
        tabs.getTabAt(2)!!.select()
        loaded(a)
        assertEquals(listOf("Multivitaminico", "Omega tre", "Proteine in polvere"), names(a))
        assertTrue(rows(a).all { it.cat.text.startsWith("Integratori - Art.") })
        // The filter item again hides the tabs and reloads without a category.
        shadowOf(a).clickMenuItem(R.id.app_filter)
        assertEquals(View.GONE, cv.visibility)
        until("all categories") { grid(a).adapter!!.itemCount == 10 }
    }

    @Test fun searchFieldAndEmptyResult() {
        val a = catalogue()
        val txt = a.findViewById<EditText>(R.id.txtCerca)
        shadowOf(a).clickMenuItem(R.id.app_bar_search)
        assertEquals(View.VISIBLE, txt.visibility)
        started[0].pause().resume() // as when a dialog covers the screen: the field is still followed
        type(a, "omega")
        assertEquals(listOf("Omega tre"), names(a))
        type(a, "nessunprodotto")
        assertEquals(0, grid(a).adapter!!.itemCount)
        assertEquals(View.VISIBLE, a.findViewById<TextView>(R.id.lblNoArticoli).visibility)
        // A search that fails on the network hides the spinner, and the next one goes through.
        StubServer.stop()
        type(a, "crema")
        TestApp.backend(); login("idv", "idv123")
        type(a, "omega")
        assertEquals(listOf("Omega tre"), names(a))
        // Closing the search field reloads the whole catalogue.
        shadowOf(a).clickMenuItem(R.id.app_bar_search)
        assertEquals(View.GONE, txt.visibility)
        val end = System.currentTimeMillis() + 6000
        until("two request times") { System.currentTimeMillis() > end }
        loaded(a)
        assertEquals(10, names(a).size) // once, not again by the polling of the emptied field
    }

    @Test fun searchArgumentFromHomeAndSearchScreen() {
        login("idv", "idv123")
        val h = start(HomeActivity::class.java)
        h.doSearch("tisana")
        loaded(h)
        assertEquals(listOf("Tisana alle erbe"), names(h))
        val i = Intent(Intent.ACTION_SEARCH).putExtra("searchtype", R.id.elencoProdotti).putExtra(android.app.SearchManager.QUERY, "crema")
        val s = start(SearchResultsActivity::class.java, i)
        loaded(s)
        assertEquals(listOf("Crema mani"), names(s))
    }

    /** Opens Dentifricio al gel (multiple 3) from the grid, as a tap on its row does. */
    private fun productPage(): HomeActivity {
        val a = catalogue()
        shadowOf(a).clickMenuItem(R.id.app_bar_search)
        type(a, "dentifricio")
        rows(a)[0].itemView.performClick()
        until("product page") { a.findViewById<TextView?>(R.id.txtNomeProdottoSingolo) != null }
        return a
    }

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test fun productPageFromGridAndHome() {
        val a = productPage()
        assertEquals("Dentifricio al gel", text(a, R.id.txtNomeProdottoSingolo))
        assertEquals("Cura della persona - Art. ART006", text(a, R.id.txtCategoria))
        assertEquals("CC 3,000", text(a, R.id.textCC))
        assertTrue(text(a, R.id.txtPrezzo).startsWith("€"))
        assertTrue(a.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_share).isVisible)
        // Quantity starts at the product's multiple and steps by it, never below it.
        assertEquals("3", text(a, R.id.txtQTA))
        a.findViewById<Button>(R.id.btAdd).performClick(); idle()
        assertEquals("6", text(a, R.id.txtQTA))
        a.findViewById<Button>(R.id.btRemove).performClick(); idle()
        a.findViewById<Button>(R.id.btRemove).performClick(); idle()
        assertEquals("3", text(a, R.id.txtQTA))
        // The home pager's button opens the article on its current page.
        a.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_home
        until("home pager") { a.findViewById<ViewPager?>(R.id.vpProdottiHome)?.adapter != null }
        a.findViewById<Button>(R.id.btTuttiProd).performClick()
        until("product page from home") { a.findViewById<TextView?>(R.id.txtNomeProdottoSingolo) != null }
        assertEquals("Gel da bere classico", text(a, R.id.txtNomeProdottoSingolo))
    }

    @Test fun addToCartSumsQuantities() {
        val a = productPage()
        val badge = { a.findViewById<BottomNavigationView>(R.id.bottom_navigation).getBadge(R.id.bottom_carrello)?.number ?: 0 }
        val before = badge()
        val buy = a.findViewById<Button>(R.id.btAcquista)
        repeat(2) {
            buy.performClick()
            assertFalse(buy.isEnabled)
            until("added") { buy.isEnabled }
            assertEquals("Prodotto aggiunto al carrello", ShadowToast.getTextOfLatestToast())
        }
        assertEquals(before + 6, badge())
        // Leaving the page before the reply still counts the add.
        buy.performClick()
        a.onBackPressed()
        until("added after leaving") { badge() == before + 9 }
        // The stand-in made the cart on the first add and summed the lines of 3.
        var q = -1
        ServerApi(a).getCarrello(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                val l = data.getJSONArray("Articoli") // GetCarrelloTask hands on Data
                q = (0 until l.length()).map { l.getJSONObject(it) }.first { it.getInt("ID_articolo") == 6 }.getInt("Quantita")
            }
            override fun onFailure(message: String) { q = -2 }
        })
        until("cart") { q != -1 }
        assertEquals(9, q)
    }

    @Test fun productFromLinkOrExtras() {
        login("idv", "idv123")
        // The id is the digits of the last "-" part of the last path segment. The user leaves
        // before the product arrives, and finds it on return.
        val lc = Robolectric.buildActivity(ProdottiSingoloVisualizzaActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example/prodotti/omega-tre-9.html"))).create().start().stop()
        val l = lc.get()
        until("product answered") { l.isFinishing || l.supportFragmentManager.fragments.isNotEmpty() }
        assertFalse(l.isFinishing)
        started.add(lc.restart().resume())
        until("linked product") { l.findViewById<TextView?>(R.id.txtNomeProdottoSingolo)?.text?.toString() == "Omega tre" }
        assertEquals(View.GONE, l.findViewById<ForeverToolBar>(R.id.toolbar).visibility)
        val b = Bundle().apply {
            putString("nome", "Crema mani"); putString("descr", "<b>Mani</b> morbide"); putString("categoria", "Cura della persona")
            putString("codice", "ART004"); putInt("itemid", 4); putInt("mqta", 1); putFloat("prezzo", 12.3f); putDouble("punti", 5.0)
        }
        val d = """{"ID_utente":102,"ID_cliente":0,"Nome":"Paola","Cognome":"Bianchi","Codice":"PRM102","Nominativo":"Bianchi Paola"}"""
        val e = start(ProdottiSingoloVisualizzaActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProdottiSingoloVisualizzaActivity::class.java).putExtras(b).putExtra("diretto", d))
        assertEquals("Crema mani", text(e, R.id.txtNomeProdottoSingolo))
        assertEquals("Mani morbide", text(e, R.id.txtDescrizioneProdotto))
        val tb = e.findViewById<ForeverToolBar>(R.id.toolbar)
        assertEquals(View.VISIBLE, tb.visibility)
        assertEquals("Bianchi Paola", tb.getSubtitle())
    }

    @Test fun unavailableProductsForIdv() {
        login("idv", "idv123")
        val a = start(HomeActivity::class.java)
        a.findViewById<Button>(R.id.btnProdottiNonDisponibili).performClick()
        val shown = { a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last() }
        until("unavailable list") { (shown().view as? RecyclerView)?.adapter != null }
        val rv = shown().requireView() as RecyclerView
        val ad = rv.adapter as ProdottiNonDisponibiliAdapter
        val r = (0 until ad.itemCount).map { p -> ad.createViewHolder(rv, 0).also { ad.bindViewHolder(it, p) } }
        assertEquals(listOf("Shampoo delicato", "Fibre vegetali"), r.map { it.nameTextView.text.toString() })
        assertEquals("ART005", r[0].catTextView.text.toString())
    }

    @Test fun favouritesKeptInFile() {
        val ctx = RuntimeEnvironment.getApplication()
        Preferiti.add(ctx, Preferiti(JSONObject("""{"ID_articolo":9}"""), "Omega tre", "prodotto", "https://files.example/img/9.png", "9"))
        Preferiti.add(ctx, Preferiti(JSONObject(), "Crema mani", "prodotto", null, "4"))
        Preferiti.add(ctx, Preferiti(JSONObject(), "Omega tre", "prodotto", null, "99")) // same name: kept once
        assertEquals("Hai gia' Omega tre nei preferiti", ShadowToast.getTextOfLatestToast())
        // newest first, read back from preferiti.json
        val all = Preferiti.getAll(ctx)
        assertEquals(listOf("Crema mani", "Omega tre"), all.map { it.nome })
        assertEquals(9, all[1].dati.getInt("ID_articolo"))
        assertEquals("https://files.example/img/9.png", all[1].immagine)
        assertEquals(2, JSONArray(File(ctx.filesDir, "preferiti.json").readText()).length())
        assertTrue(Preferiti.liked(ctx, "9", "prodotto"))
        assertFalse(Preferiti.liked(ctx, "9", "video"))
        Preferiti.unliked(ctx, "9", "prodotto")
        assertFalse(Preferiti.liked(ctx, "9", "prodotto"))
        assertEquals(listOf("Crema mani"), Preferiti.getAll(ctx).map { it.nome })
        Preferiti.remove(ctx, 0)
        assertTrue(Preferiti.getAll(ctx).isEmpty())
    }
}
