/*
 * Shows the user's cart as a list fetched from the server, with per-row add and remove actions and
 * a button that moves on to the order summary. Every refresh goes through loadData. It disables
 * the proceed button and requests the cart. It then switches between the summary widgets and the
 * empty-cart label, rebuilds the adapter, and writes the total, the points and the cart badge. The
 * row handlers call the server and then call loadData again. onCreateView must run first, because
 * it creates sapi and finds the RecyclerView, and each server callback checks view because answers
 * can arrive after the view is gone.
 */
package it.jalnenix.foreveritalia.flussoordine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.models.ArticoloCarrello
import it.jalnenix.foreveritalia.servercomm.models.Carrello
import it.jalnenix.foreveritalia.servercomm.models.Diretto

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import kotlinx.serialization.json.Json

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class CarrelloFragment : Fragment() {
    /**
     * Null until onCreateView sets it; before then the safe call in loadData sends no request and
     * the proceed button stays disabled.
     */
    var sapi:ServerApi? = null
    /**
     * Private and never reassigned here, so loadData always installs a LinearLayoutManager.
     */
    private var columnCount = 1
    private var rv: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    fun loadData(){
        // Disabled while the request runs; only a non-empty cart answer enables it again.
        requireView().findViewById<Button>(R.id.btProcedi).isEnabled=false
        this.sapi?.getCarrello(object : ApiCallComplete{
            override fun onSuccess(data: JSONObject) {
                // The user may have left the cart while the request ran.
                if (view == null) return
                val item = Carrello.fromJson(data)


                (requireActivity() as? HomeActivity)?.setCartBadge(item.articoli.size)

                // An empty cart finishes the host activity when getDirettoContoTerzi returns a
                // value, but the rest of this callback still runs and updates the view.
                if(item.articoli.size==0 && getDirettoContoTerzi(this@CarrelloFragment)!=null)
                    this@CarrelloFragment.activity?.finish()
                // With items, the proceed button and the summary labels are shown; with none, only
                // lblNoOrdini is shown. Both branches hide the progress bar.
                if(item.articoli.size>0) {
                    requireView().findViewById<Button>(R.id.btProcedi).isEnabled=true
                    requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility=View.GONE
                    requireView().findViewById<Button>(R.id.btProcedi).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textView18).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textView25).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textViewCC).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txtTotale).visibility =
                        View.VISIBLE
                }else{
                    requireView().findViewById<TextView>(R.id.lblNoOrdini).visibility =View.VISIBLE
                    requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility=View.GONE
                    requireView().findViewById<Button>(R.id.btProcedi).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textView18).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textView25).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textViewCC).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.txtTotale).visibility =
                        View.GONE
                }
                if(rv != null) with(rv!!){
                    // A new adapter is built on each load, so the rows match the last server
                    // answer.
                    adapter = CarrelloAdapter(context,item.articoli)

                    (adapter as CarrelloAdapter).eventHandler = object :CarrelloAdapter.CartEvents {
                        // Removal deletes the whole line and then adds back the remainder. For
                        // example, quantita 6 and moltiplicatore_quantita 2 removes the line and
                        // adds 4. With quantita 2 the remainder is 0, so the code only reloads.
                        override fun onRemove(i: ArticoloCarrello) {
                            requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility=View.VISIBLE
                            sapi!!.removeCarrello(object :ApiCallComplete{
                                override fun onSuccess(data: JSONObject) {
                                    if (view == null) return
                                    if(i.quantita - i.moltiplicatore_quantita>0){
                                        sapi!!.addCarrello(object :ApiCallComplete{
                                            override fun onSuccess(data: JSONObject) {
                                                if (view == null) return
                                                loadData()
                                            }

                                            // The line is already gone, so the list is reloaded
                                            // to show the cart as the server has it.
                                            override fun onFailure(message: String) {
                                                if (view == null) return
                                                loadData()
                                            }

                                        },i.ID_articolo,i.quantita - i.moltiplicatore_quantita)
                                    }else
                                    {
                                        loadData()
                                    }
                                    // Hidden as soon as the removal answers, while the nested add
                                    // may still be running.
                                    requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility=View.GONE
                                }

                                // No reload on failure, so the list keeps showing the cart from
                                // before the tap.
                                override fun onFailure(message: String) {
                                    if (view == null) return
                                    requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility=View.GONE

                                }

                            },i.ID_articolo)
                        }

                        // Each tap adds one step of moltiplicatore_quantita units. With a step of
                        // 3, a line goes from 3 to 6 units.
                        override fun onAdd(i: ArticoloCarrello) {
                            requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility=View.VISIBLE
                            sapi!!.addCarrello(object :ApiCallComplete{
                                override fun onSuccess(data: JSONObject) {
                                    if (view == null) return
                                    loadData()
                                    requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility=View.GONE
                                }

                                override fun onFailure(message: String) {
                                    if (view == null) return
                                    requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility=View.GONE
                                }

                            },i.ID_articolo,i.moltiplicatore_quantita)
                        }
                    }
                    layoutManager = when {
                        columnCount <= 1 -> LinearLayoutManager(context)
                        else -> GridLayoutManager(context, columnCount)
                    }
                }

                // The Italian locale gives a comma separator, and the three-decimal pattern is
                // applied only when the instance is a DecimalFormat. For example, 12.5 points
                // shows as "12,500".
                val fmt = NumberFormat.getInstance(Locale.ITALIAN)
                if(fmt is DecimalFormat)
                    fmt.applyPattern("0.000")

                view?.findViewById<TextView>(R.id.txtTotale)?.text = moneyFormat(item.totale_carrello)
                view?.findViewById<TextView>(R.id.teCC)?.text = fmt.format(item.punti)

                // Counts units, not lines. For lines with quantities 3 and 2, the badge first
                // shows 2 (the line count set above) and then 5.
                var count = 0 //articoli nel carrello
                for(x in item.articoli)
                    count+=x.quantita

                homeActivity(this@CarrelloFragment)?.setCartBadge(count)

            }

            // Only the spinner is hidden, so the proceed button stays disabled and the list keeps
            // its previous contents.
            override fun onFailure(message: String) {
                view?.findViewById<ProgressBar>(R.id.pbLoading)?.visibility = View.GONE
            }

        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_carrello_list, container, false)
        rv = view.findViewById<RecyclerView>(R.id.list)
        // Created here so that every later loadData call has a client.
        sapi = ServerApi(activity)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the summary screen; when getDirettoContoTerzi returns a Diretto, it is passed as
        // JSON under the "diretto" extra.
        requireView().findViewById<Button>(R.id.btProcedi).onClick {
            startActivity(Intent(activity, RiepilogoOrdineActivity::class.java).apply {
                val d = getDirettoContoTerzi(this@CarrelloFragment)
                d?.let{ putExtra("diretto", Json.encodeToString(Diretto.serializer(),it)) }
            })
        }

        // The initial load runs only when getAuthInfo returns an idcarrello other than -1. A null
        // auth info also maps to -1.
        if((getAuthInfo()?.idcarrello ?: -1) != -1)
            loadData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passes false to displayHomeMenuLight on the host, if homeActivity finds one.
        homeActivity(this)?.displayHomeMenuLight(false)
    }



    override fun onResume() {
        super.onResume()

        // Reloads on every resume, so coming back from another screen refreshes the cart and the
        // badge.
        loadData()
    }

    override fun onDetach() {
        super.onDetach()

    }


}
