/*
 * Shows a single product by placing a `ProdottoSingoloVisualizza` fragment in `frmProdotto`. The
 * product can arrive in two ways. A link whose path holds the product id triggers a server fetch
 * that is converted into fragment arguments; otherwise the intent's extras are used as the
 * arguments directly. A failed fetch closes the activity. When a third-party `Diretto` is set, the
 * toolbar is shown with that person's name and a back arrow.
 */
package it.jalnenix.foreveritalia.prodotti

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.generateProductFragmentArgs
import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Articolo

import org.json.JSONObject

class ProdottiSingoloVisualizzaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prodotti_singolo_visualizza)

        // the product id is the digits of the last "-"-separated part of the link's last path segment
        val pid = intent?.data?.lastPathSegment?.split("-")?.last()?.filter { it.isDigit() }
        // `pid` is null only when the intent has no data URI or the URI has no path segment; then
        // the extras path below is taken.
        if (pid != null) {
            val sapi = ServerApi(this)
            sapi.getProduct(pid, object : ApiCallComplete {
                override fun onSuccess(response: JSONObject) {
                    // The product object is read from the response's "Data" field and converted
                    // into the same arguments the list adapter builds.
                    val data = response.getJSONObject("Data")
                    val args = generateProductFragmentArgs(Articolo.fromJson(data))
                    showArticoli(args)
                }

                override fun onFailure(err: String) {
                    // When the fetch fails, the activity closes without showing anything.
                    finish()
                }
            })
        } else {
            val extras = intent.extras
            // With neither a link nor extras, the layout stays empty.
            if (extras != null) {
                showArticoli(extras)
            }
        }
    }

    fun showArticoli(args: Bundle) {
        val frag = ProdottoSingoloVisualizza()
        frag.arguments = args
        // Replace, not add, so a second call does not stack fragments. The product may arrive
        // after the user left (state saved): the fragment is still put in place.
        supportFragmentManager.beginTransaction().replace(R.id.frmProdotto, frag).commitAllowingStateLoss()
        val diretto = getDirettoContoTerzi(this)
        if (diretto != null) {
            // The toolbar appears only when a `Diretto` is set.
            val toolbar = findViewById<ForeverToolBar>(R.id.toolbar)
            toolbar.visibility = View.VISIBLE
            toolbar.title = ""
            toolbar.subtitle = diretto.nominativo
            toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_action_left_arrow3x)
            toolbar.setNavigationOnClickListener { onBackPressed() }
        }
    }

}
