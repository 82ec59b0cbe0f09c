/*
 * Shows the products that are not available as a vertical list. onCreateView inflates the layout,
 * gives the RecyclerView a linear layout manager and starts an asynchronous request; the adapter
 * is attached only when the reply arrives, so the list is empty until then and stays empty on
 * failure. onViewCreated then adjusts the home activity's menu.
 */
package it.jalnenix.foreveritalia.prodottiNonDisponibili

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallCompleteV2
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Articolo

/**
 * A simple [Fragment] subclass.
 * Use the [ProdottiNonDisponibiliFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ProdottiNonDisponibiliFragment : Fragment() {


    /**
     * Built together with the fragment object, before onCreateView uses it; every view creation
     * sends a new request through it.
     */
    val sapi = ServerApi(this.context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val rootView = inflater.inflate(R.layout.fragment_prodotti_non_disponibili, container, false)
        val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this.context)


        sapi.getProdottiNonDisponibili(object : ApiCallCompleteV2<Array<Articolo>>{
            override fun onSuccess(data: Array<Articolo>) {
                // The reply can arrive after the fragment lost its context; then the result is
                // dropped instead of building an adapter.
                if (this@ProdottiNonDisponibiliFragment.context != null) {
                    recyclerView.adapter = ProdottiNonDisponibiliAdapter(this@ProdottiNonDisponibiliFragment.context!!, data.asList())
                }
            }
            override fun onFailure(message: String) {
            }
        })



        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        homeActivity()?.let {
            it.displayHomeMenuLight(false)
        }

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment ProdottiNonDisponibiliFragment.
         */
        @JvmStatic
        fun newInstance() =
            ProdottiNonDisponibiliFragment()
    }
}
