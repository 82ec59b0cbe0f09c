/*
 * Shows the news list. onCreateView returns the layout right away and starts an asynchronous
 * ServerApi.getNews call. On success, every object in the "Data" array goes through News.fromJson
 * into newslist. A new NewsAdapter is then attached, and lblNoNews is shown only when the array is
 * empty. Both callbacks return early if the fragment's view no longer exists, so a late reply does
 * not touch destroyed views. A failure hides the spinner and shows the server message as a long
 * toast.
 */
package it.jalnenix.foreveritalia.news

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.News
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedList

class NewsFrangment : Fragment() {
    private var sapi: ServerApi? = null
    /**
     * The adapter gets this same list instance, so the rows reflect whatever newslist holds when
     * the list draws them.
     */
    private val newslist = LinkedList<News>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_news, container, false)
        val lview = view.findViewById<ListView>(R.id.newsList)
        val progressBar = view.findViewById<ProgressBar>(R.id.loadingNews)
        sapi = ServerApi(activity)
        sapi!!.getNews(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                // A reply that arrives after the view is destroyed returns here. Without this, the
                // later view!! calls would throw.
                if (this@NewsFrangment.view == null) return
                try {
                    val arr = data.getJSONArray("Data")
                    // Clearing first means a later successful load replaces the earlier entries
                    // instead of appending duplicates.
                    newslist.clear()
                    val len = arr.length()

                    for (x in 0 until len) {
                        val jobj = arr.getJSONObject(x)
                        val n = News.fromJson(jobj)
                        newslist.add(n)
                    }
                    // The spinner is hidden after a parsed success or a failure. A JSONException
                    // leaves it visible.
                    progressBar.visibility = View.GONE
                    // A fresh adapter is built on each success rather than the old one being
                    // notified of the change.
                    val adapter = NewsAdapter(context!!, newslist)
                    lview.adapter = adapter
                    if(newslist.size>0){
                        this@NewsFrangment.view!!.findViewById<TextView>(R.id.lblNoNews).visibility = View.GONE
                    }
                    else{
                        this@NewsFrangment.view!!.findViewById<TextView>(R.id.lblNoNews).visibility = View.VISIBLE
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(message: String) {
                if (this@NewsFrangment.view == null) return
                progressBar.visibility = View.GONE
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        })
        lview.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id -> val item = parent.getItemAtPosition(position) as News }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs each time the fragment attaches, so the light home menu is turned off whenever the
        // news screen is shown.
        homeActivity()?.displayHomeMenuLight(false)
    }
}
