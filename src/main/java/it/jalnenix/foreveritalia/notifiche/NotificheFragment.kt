/*
 * Shows the user's notifications fetched from the server. onAttach requires a HomeActivity host
 * and hides its light home menu. onCreateView inflates the layout, starts an asynchronous
 * getNotifiche request with the FCM token and returns at once. The callbacks later hide the
 * progress bar and either install a NotificheAdapter or show the error message in a toast.
 */
package it.jalnenix.foreveritalia.notifiche

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.notifiche.dummy.DummyContent
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Notifica
import org.json.JSONObject

/**
 * A fragment representing the list of notifications.
 */
class NotificheFragment : Fragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting activity must be a HomeActivity
        activity as HomeActivity

        // Passes false to displayHomeMenuLight on the host, if homeActivity returns one.
        homeActivity(this)?.displayHomeMenuLight(false)
    }

    /**
     * A value of 1 or less selects a single-column list; larger values select a grid with that
     * many columns.
     */
    private var columnCount = 1

    private var listener: OnListFragmentInteractionListener? = null
    private var sapi: ServerApi? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_notifiche_list, container, false)

        this.sapi = ServerApi(activity)

        // The token is passed as the last argument of getNotifiche.
        val fbtoken = FCMService.getToken(requireContext())

        sapi?.getNotifiche(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                // The response can arrive after the fragment's view is gone; returning here keeps
                // requireView from throwing IllegalStateException.
                if (this@NotificheFragment.view == null) return
                requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE

                // getJSONArray throws a JSONException when the response has no "notifiche" array.
                val r = data.getJSONArray("notifiche")
                val notifiche = Notifica.fromJSON(r)

                // Set the adapter
                val list = view.findViewById<RecyclerView>(R.id.list)
                // view here is the local inflated layout captured from onCreateView, not the
                // fragment property checked above.
                if (list != null) {
                    with(list) {
                        layoutManager = when {
                            columnCount <= 1 -> LinearLayoutManager(context)
                            else -> GridLayoutManager(context, columnCount)
                        }
                        adapter =
                            NotificheAdapter(notifiche, listener, requireContext())
                    }
                }

            }

            override fun onFailure(message: String) {
                if (this@NotificheFragment.view == null) return
                requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }

        }, fbtoken)



        // The view is returned before the request finishes, so the progress bar stays visible
        // until a callback runs.
        return view
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The item type is DummyContent.DummyItem, not Notifica.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: DummyContent.DummyItem)
    }
}
