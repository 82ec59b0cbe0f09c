/*
 * Fetches flip charts from the server and shows them as swipeable pages. onAttach starts the
 * request, filtered by the "idcategoria" argument when one is given. The callback parses the
 * "flipchart" array into articoli, hides the progress bar and installs a FlipChartPagerAdapter
 * that reads articoli by position. The views come from onCreateView, so the callback does nothing
 * while the fragment has no view.
 */
package it.jalnenix.foreveritalia.flipchart

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.getFlipChart
import it.jalnenix.foreveritalia.servercomm.models.FlipChart

import java.util.LinkedList

import org.json.JSONException
import org.json.JSONObject

class FlipChartFragment : Fragment() {

    /**
     * Both views stay null until onCreateView runs; the callbacks use them with !! only after
     * checking that the view exists.
     */
    internal var progressBar: ProgressBar? = null
    private var vp: ViewPager? = null


    /**
     * Shared with FlipChartPagerAdapter, which uses its size as the page count and its items by
     * index.
     */
    val articoli = LinkedList<FlipChart>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_flipchart, container, false)
        vp = view.findViewById(R.id.viewPager)
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)

        // Skipped when homeActivity returns null.
        homeActivity(this)?.displayHomeMenuLight(false)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val apiCall = object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                // The response can arrive before onCreateView or after the view is destroyed; it
                // is dropped then.
                if (view == null) return
                try{
                    val jArray = data.getJSONArray("flipchart")

                    // Cleared first so a repeated response replaces the list instead of appending
                    // duplicates.
                    articoli.clear()
                    progressBar!!.visibility = View.GONE

                    // Each element goes through FlipChart.fromJson; an empty array gives zero
                    // pages.
                    for (i in 0 until jArray.length()) {
                        val o = jArray.getJSONObject(i)

                        val chart = FlipChart.fromJson(o)
                        articoli.add(chart)
                    }
                    // A new adapter is set only after the list is filled, so its count matches the
                    // parsed items.
                    vp!!.adapter = FlipChartPagerAdapter(this@FlipChartFragment)


                } catch(e: JSONException){
                    e.printStackTrace()
                    // A missing "flipchart" key or a non-object element reuses the failure path
                    // with a fixed message, and no adapter is set.
                    onFailure("Errore connessione internet")
                }
            }

            override fun onFailure(message: String) {
                if (view == null) return
                progressBar!!.visibility = View.GONE
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }

        // Load only the charts of the given category when one was passed in
        if(arguments!=null && requireArguments().containsKey("idcategoria")){
            // The argument must hold a string; getString returns null otherwise, and !! then
            // throws.
            val idCategoria = requireArguments().getString("idcategoria")!!
            getFlipChart(idCategoria, apiCall)
        }
        else{
            getFlipChart(apiCall)
        }
    }
}
