/*
 * Lists the orders returned by the server, each tagged with its status. When the fragment
 * attaches, it creates a ServerApi and chains two requests: first the order statuses, then the
 * orders, which are asked for only if the statuses arrived. Statuses are joined onto orders by
 * status id, and the result fills an OrdiniAdapter on rvOrdini, with a label shown when no order
 * came back. Every outcome hides the spinner, and each callback stops early if the fragment has no
 * view.
 */
package it.jalnenix.foreveritalia.mieiordini

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.EsitoOrdine
import it.jalnenix.foreveritalia.servercomm.models.Ordine

import org.json.JSONObject

class MieiOrdiniFragment : Fragment() {
    /**
     * Kept as a field so the status callback can reuse the same instance for the orders request.
     */
    private var sapi: ServerApi? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment


        return inflater.inflate(R.layout.fragment_miei_ordini, container, false)
    }

    /**
     * onAttach runs before onCreateView, so the requests start before the layout exists and each
     * callback looks the view up only when its response arrives.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as HomeActivity).supportActionBar?.setHomeAsUpIndicator(R.drawable.menu_black)
        homeActivity(this)?.displayHomeMenuLight(false)

        sapi = ServerApi(activity)
        sapi?.getEsitoOrdine(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                // stati maps a status id to its EsitoOrdine; getJSONArray throws JSONException
                // when the response has no Data array.
                val stati = EsitoOrdine.fromJSON( data.getJSONArray("Data"))
                sapi?.getOrdini(object : ApiCallComplete {
                    override fun onSuccess(data: JSONObject) {
                        // The user may have left the screen while the requests ran.
                        if (view == null) return
                        val ordini = Ordine.fromJSON( data.getJSONArray("Data") )


                        // An order whose status id is not a key of stati keeps esito_Ordine as
                        // fromJSON left it; with statuses 1 and 2 loaded, an order with status id
                        // 3 is skipped.
                        for (i in 0 until ordini.size) {
                            if(stati.containsKey(ordini[i].ID_ordine_esito)) {
                                ordini[i].esito_Ordine = stati[ordini[i].ID_ordine_esito]
                            }
                        }

                        // The host activity is the adapter's context, used to inflate rows and to
                        // open the detail screen.
                        view!!.findViewById<RecyclerView>(R.id.rvOrdini).adapter = OrdiniAdapter( ordini, activity as HomeActivity )

                        view!!.findViewById<RecyclerView>(R.id.rvOrdini).layoutManager = LinearLayoutManager(activity)


                        // Both branches hide the spinner; only the empty-list label differs.
                        if(ordini.size == 0) {
                            view!!.findViewById<TextView>(R.id.lblNoOrdini).visibility = View.VISIBLE
                            view!!.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                        }
                        else {
                            view!!.findViewById<TextView>(R.id.lblNoOrdini).visibility = View.GONE
                            view!!.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                        }
                    }

                    // The statuses arrived but the orders did not, so no adapter is set and the
                    // empty-list label is left untouched.
                    override fun onFailure(message: String) {
                        if (view == null) return
                        Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()
                        view!!.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                    }

                } )

            }

            // Without the statuses the orders are not requested; the message replaces the spinner.
            override fun onFailure(message: String) {
                if (view == null) return
                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()
                view!!.findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
            }

        })


    }


}
