/*
 * Shows the shipping addresses fetched from the server as a list, with a button to add one, a tap
 * to edit one and a left swipe to delete one. onCreate wires the toolbar and the add button once.
 * onResume loads the addresses through ServerApi, moves the default address to the front, and
 * gives the list to ListaSpedizioniAdapter along with a listener that opens
 * ModificaIndirizzoSpedizione for the tapped address. SwipeToDeleteCallback receives that same
 * adapter instance, so rows it removes disappear from this list directly.
 */
package it.jalnenix.foreveritalia.listaindirizzi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.flussoordine.ModificaIndirizzoSpedizione
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.IndirizzoSpedizione
import java.util.LinkedList
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

class ListaSpedizioniActivity : AppCompatActivity() {
    /**
     * Kept across resumes so the helper attached by an earlier load can be detached before a new
     * one is attached; stays null until the first successful load.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lista_spedizioni)
        // Both the framework and the support action bar are hidden, since ForeverToolBar supplies
        // the back arrow and the title.
        actionBar?.hide()
        supportActionBar?.hide()
        findViewById<ForeverToolBar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<ForeverToolBar>(R.id.toolbar).setTitle("Indirizzi di spedizione")
        findViewById<FloatingActionButton>(R.id.fabAddIndirizzo).setOnClickListener {
            // Started with no extras, unlike the edit path below, which passes "idindirizzo".
            startActivity<ModificaIndirizzoSpedizione>()
        }
    }

    /**
     * The list is fetched again on every resume, so returning from adding or editing an address
     * shows the server's current list; a new adapter and swipe handler are built each time, and
     * the previous swipe handler is detached.
     */
    override fun onResume() {
        super.onResume()
        val rec = findViewById<RecyclerView>(R.id.recyclerViewIndirizzi)
        rec.layoutManager = LinearLayoutManager(this)
        val sapi = ServerApi(this)
        sapi.getIndirizziSpedizione(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                val indis = LinkedList<IndirizzoSpedizione>()
                // The response must hold an array of address objects under "Data"; getJSONArray
                // throws JSONException if that key is missing or is not an array.
                val jarray = data.getJSONArray("Data")
                for (i in 0 until jarray.length()) {
                    val jobj = jarray.getJSONObject(i)
                    val indirizzo = IndirizzoSpedizione.fromJSON(jobj)
                    // the default address is listed first
                    if(indirizzo.predefinito) {
                        // Example: server order A, B (default), C becomes B, A, C; if two
                        // addresses were default, the later one in the array would end up first.
                        indis.add(0, indirizzo)
                    } else {
                        indis.add(indirizzo)
                    }
                }
                val adapter = ListaSpedizioniAdapter(
                    this@ListaSpedizioniActivity,
                    indis, object : ListaSpedizioniAdapter.SpedizioneListener {
                        override fun selectIndirizzo(v: IndirizzoSpedizione) {
                            // The list is reloaded in onResume when the edit screen closes,
                            // whatever result it returns.
                            startActivityForResult<ModificaIndirizzoSpedizione>(1, "idindirizzo" to v.ID)
                        }
                    })

                // Replaces any adapter set by an earlier resume, so rows always come from this
                // latest response.
                rec.adapter = adapter

                val swipeHandler = SwipeToDeleteCallback(adapter, this@ListaSpedizioniActivity)
                // Without this detach, two helpers bound to different adapters would both react to
                // the same swipe.
                itemTouchHelper?.attachToRecyclerView(null)
                itemTouchHelper = ItemTouchHelper(swipeHandler)
                itemTouchHelper!!.attachToRecyclerView(rec)
            }

            // On failure the RecyclerView keeps the adapter from the previous load, or stays empty
            // on the first load.
            override fun onFailure(message: String) {
            }

        })
    }

}
