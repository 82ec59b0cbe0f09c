/*
 * A FrameLayout that shows one tab per category fetched from the server and reports which category
 * the user picks. Every constructor calls initView, which inflates the tab layout, shows the
 * progress bar and reads the tipo attribute (default "prodotti"). It then calls loadData, passing
 * tipo to the server request, and registers the tab listener. On success, loadData replaces
 * categorie and rebuilds the tabs in list order. Tab position is then used as the index into
 * categorie, both when a tab is selected and by selectedCat.
 */
package it.jalnenix.foreveritalia.prodotti

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import com.google.android.material.tabs.TabLayout
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Categoria
import org.json.JSONObject

class CategorieView : FrameLayout {
    constructor(context: Context) : super(context) {
        // helper constructor, needed when building this view programmatically.
        initView(null)
    }

    /**
     * Listener told about tab selections; it can also be set through
     * setOnCategoriaSelectedListener, and while it is null selections are ignored.
     */
    var csl: OnCategoriaSelectedListener? = null


    /**
     * Replaced on each successful load; its indices must stay aligned with tab positions.
     */
    var categorie: ArrayList<Categoria> = arrayListOf()
    private var tipo = "prodotti" //tipo  parameter
    private var sapi: ServerApi? = null

    private fun initView(set: AttributeSet?) {
        inflate(context, R.layout.categorie_chooser_tabs, this)

        sapi = ServerApi(context)

        findViewById<ProgressBar>(R.id.pbLoadingCats).visibility = View.VISIBLE

        tipo = "prodotti" // Default

        // Lettura dell'attributo tipo definito in R.styleable.CategorieView
        if (set != null){
            val a = context.theme.obtainStyledAttributes(
                set,
                R.styleable.CategorieView,
                0, 0
            )

            try {
                // If the attribute is unset, tipo keeps the "prodotti" default.
                tipo = a.getString(R.styleable.CategorieView_tipo) ?: "prodotti"
            } finally {
                // Recycling in finally returns the TypedArray even if reading the attribute
                // throws.
                a.recycle()
            }

            // Called only after tipo is read, so the request uses the value set in XML rather than
            // the default.
            loadData()
        }

        if (set == null){

            loadData()
        }

            findViewById<TabLayout>(R.id.tabLayoutCategorie).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    //do stuff when the tab is selected

                    csl?.let {

                        // A null tab falls back to the first category.
                        val cat = categorie[tab?.position ?: 0]

                        it.selectedCategory(cat)
                    }

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    //do stuff when the tab is unselected
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    //do stuff here when the same tab is tapped again
                }
            })

    }


    private fun loadData() {
        sapi?.getCategories(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                findViewById<ProgressBar>(R.id.pbLoadingCats).visibility = View.GONE

                //Estraggo i dati dal JSON ottenuto dal server
                categorie = arrayListOf()
                // Expects the categories under the "Data" key; with org.json, getJSONArray throws
                // JSONException if the key is missing or not an array.
                val size = data.getJSONArray("Data").length()

                for (i in 0 until size) {
                    val cat1: JSONObject = data.getJSONArray("Data").getJSONObject(i)
                    val categoria = Categoria.fromJson(cat1)

                    categorie.add(categoria)
                }

                //Imposto i Tabs
                findViewById<TabLayout>(R.id.tabLayoutCategorie).removeAllTabs()

                // Tabs are added in list order, so a tab's position is its index in categorie,
                // which onTabSelected and selectedCat rely on.
                for (categoria in categorie) {

                    val tab = findViewById<TabLayout>(R.id.tabLayoutCategorie).newTab()
                    tab.text = categoria.nome

                    findViewById<TabLayout>(R.id.tabLayoutCategorie).addTab(tab)
                }
            }

            // On failure categorie and the existing tabs are left untouched; only the spinner is
            // hidden and the message is shown.
            override fun onFailure(message: String) {
                findViewById<ProgressBar>(R.id.pbLoadingCats).visibility = View.GONE
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }, tipo)
    }

    fun setOnCategoriaSelectedListener(l: OnCategoriaSelectedListener?) {
        csl = l
    }

    val selectedCat: Categoria? get() {

        // TabLayout reports -1 when no tab is selected. With 3 categories, position -1 or 3 gives
        // null, and position 1 returns categorie[1].
        return if (findViewById<TabLayout>(R.id.tabLayoutCategorie).selectedTabPosition < 0 || findViewById<TabLayout>(R.id.tabLayoutCategorie).selectedTabPosition >= categorie.size) {
            null
        } else categorie[findViewById<TabLayout>(R.id.tabLayoutCategorie).selectedTabPosition]
    }

    interface OnCategoriaSelectedListener {
        fun selectedCategory(c: Categoria)
    }

    /**
     * Constructor used for XML inflation; it passes a default style of 0 and reads tipo from
     * attrs.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initView(attrs)
    }
}
