/*
 * Shows a list of Diretto records from ServerApi.getDiretti in a RecyclerView, sorted so that
 * entries with ID_cliente 0 come first and the rest follow by nome and cognome. On start it loads
 * the unfiltered list while the progress bar is visible. Typing more than two characters sends a
 * filtered request, and clearing the field reloads the full list. Each success handler drops a
 * reply whose search text no longer matches the field. Success and failure handlers alike hide the
 * progress bar.
 */
package it.jalnenix.foreveritalia.contoTerzi

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallCompleteV2
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Diretto

class SelezionaDirettoActivity : AppCompatActivity(){

    /**
     * Created along with the activity object, before onCreate runs; the initial load and every
     * search request share it.
     */
    val sapi = ServerApi(this)
    /**
     * Starts empty and is the first adapter attached to the list; successful replies attach new
     * DirettiAdapter instances in its place.
     */
    var adapter = DirettiAdapter(this@SelezionaDirettoActivity, arrayOf())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_conto_terzi)

        findViewById<RecyclerView>(R.id.rvDiretti).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvDiretti).adapter = adapter

        findViewById<ForeverToolBar?>(R.id.toolbar)?.setTitle("Seleziona Utente")
        findViewById<ForeverToolBar>(R.id.toolbar)?.setSubtitle("")

        findViewById<EditText>(R.id.searchText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The text this request is for: a reply that arrives after the text has changed is
                // dropped, so an older reply cannot replace newer results.
                val query = s?.toString() ?: ""

                // One or two characters send no request and leave the list unchanged: "ab" does
                // nothing, while "abc" queries with "abc". A field of one or two spaces is not
                // longer than two, so it falls to the blank branch below.
                if (s != null && s.length > 2) {
                    sapi.getDiretti(
                        object : ApiCallCompleteV2<Array<Diretto>> {

                            override fun onSuccess(data: Array<Diretto>) {
                                if (findViewById<EditText>(R.id.searchText).text.toString() != query) return
                                // Entries without a client id ("A") are listed before the others ("B")
                                val diretti =
                                    data.sortedBy { "${if (it.ID_cliente == 0) "A" else "B"} ${it.nome} ${it.cognome}" }
                                        .toTypedArray()
                                // Each reply builds a fresh adapter on the sorted array rather
                                // than reusing the attached one.
                                findViewById<RecyclerView>(R.id.rvDiretti).adapter = DirettiAdapter(
                                    this@SelezionaDirettoActivity, diretti
                                )
                                adapter.updateData(diretti)
                                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                            }

                            override fun onFailure(message: String) {
                                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                            }

                        },
                        s.toString()
                    )
                } else if (s == null || s.isBlank()) {
                    // An empty or whitespace-only field reloads the unfiltered list, passing null
                    // as the filter, as the initial load does.
                    sapi.getDiretti(object : ApiCallCompleteV2<Array<Diretto>> {
                        override fun onFailure(message: String) {
                            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                        }

                        override fun onSuccess(data: Array<Diretto>) {
                            // A reply for an old blank text is dropped once the user has typed
                            // something else.
                            if (findViewById<EditText>(R.id.searchText).text.toString() != query) return
                            val diretti =data.sortedBy { "${if (it.ID_cliente == 0) "A" else "B"} ${it.nome} ${it.cognome}" }.toTypedArray()
                            findViewById<RecyclerView>(R.id.rvDiretti).adapter = DirettiAdapter(this@SelezionaDirettoActivity, diretti)
                            findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                        }

                    }, null)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // Made visible before the first request; both handlers below hide it again, whether the
        // call succeeds or fails.
        findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        sapi.getDiretti(object : ApiCallCompleteV2<Array<Diretto>> {
            override fun onFailure(message: String) {
                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            }

            override fun onSuccess(data: Array<Diretto>) {
                // A search typed meanwhile has its own, newer reply.
                if (findViewById<EditText>(R.id.searchText).text.length > 2) return
                val diretti =data.sortedBy { "${if (it.ID_cliente == 0) "A" else "B"} ${it.nome} ${it.cognome}" }.toTypedArray()
                findViewById<RecyclerView>(R.id.rvDiretti).adapter = DirettiAdapter(this@SelezionaDirettoActivity, diretti)
                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
            }

        }, null)
        // The navigation icon is set only after the toolbar title and the requests are set up;
        // tapping it calls onBackPressed.
        findViewById<ForeverToolBar>(R.id.toolbar)
            .setNavigationIcon(
                this.resources.getDrawable(
                    R.drawable.ic_action_left_arrow3x
                )
            )
        findViewById<ForeverToolBar>(R.id.toolbar).setNavigationOnClickListener {
            this.onBackPressed()
        }
    }
}
