/*
 * Shows the account screen for one Diretto, received as a JSON string in the "diretto" intent
 * extra. onCreate decodes it into d, sets up the toolbar and wires the cart button to open
 * CarrelloActivity with the same JSON. Filter and search menu taps are passed on to listeners that
 * other code registers through the setters. Each onResume fetches the cart from the server and
 * enables the cart button only when the cart holds at least one article.
 */
package it.jalnenix.foreveritalia.contoTerzi

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Carrello
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import kotlinx.android.synthetic.main.activity_conto_terzi2.*
import kotlinx.serialization.json.Json
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class ContoTerziActivity : AppCompatActivity() {

    lateinit var  d: Diretto
    /**
     * Null until a listener is set, and taps on the matching menu item are then dropped.
     */
    private var onFiltriListener: View.OnClickListener? = null
    private var onSearchListener: View.OnClickListener? = null

    fun setFiltriListener(l: View.OnClickListener?) {
        onFiltriListener = l
    }

    fun setSearchListener(l: View.OnClickListener?) {
        onSearchListener = l
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conto_terzi2)




        // d must be assigned here, before the toolbar and getDiretto read it.
        d = Json.decodeFromString(Diretto.serializer(), intent.getStringExtra("diretto"))

        toolbar?.let {
            it.setTitle("")
            it.setSubtitle(d.nominativo)
        }

        fabCarrello.onClick {
            val intent = Intent(this@ContoTerziActivity, CarrelloActivity::class.java)
            // Forwards the original JSON string unchanged rather than encoding d again.
            intent.putExtra("diretto", this@ContoTerziActivity.intent.getStringExtra("diretto"))
            startActivity(intent)
        }

        val upArrow = resources.getDrawable(R.drawable.ic_action_left_arrow3x)
        toolbar.navigationIcon = upArrow

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        toolbar.setMode(true, true, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The two checks run independently and the method still returns super's result, so the
        // selection counts as handled only if the superclass handles it.
        if (item.itemId == R.id.app_filter)
            onFiltriListener?.onClick(item.actionView)

        if (item.itemId == R.id.app_bar_search)
            onSearchListener?.onClick(item.actionView)

        return super.onOptionsItemSelected(item)
    }

    fun getDiretto(): Diretto {
        return d
    }

    override fun onResume() {
        super.onResume()

        ServerApi(this).getCarrello(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                val carrello = Carrello.fromJson(data)

                // For example, an empty article list disables the button and one article enables
                // it.
                fabCarrello.isEnabled = carrello.articoli.size > 0
            }

            // On failure the button keeps whatever enabled state it had before.
            override fun onFailure(message: String) {

            }

        })
    }
}
