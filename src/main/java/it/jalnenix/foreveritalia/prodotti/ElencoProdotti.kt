/*
 * Shows products in a two-column staggered grid and reloads or pages them through
 * ServerApi.getProducts as the search text, category or scroll position changes. Every request
 * goes through one shared handler. That handler appends the parsed "Data" array to articoli,
 * clearing the list first when `first` is set, so a reload replaces the list while a scroll page
 * extends it. `loading` keeps the search polling and scroll paging from sending a request while
 * another is still pending. A TimerTask polls the search field every 100 ms on the UI thread;
 * onPause, onDetach and onDestroy cancel it.
 */
package it.jalnenix.foreveritalia.prodotti

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.contoTerzi.ContoTerziActivity
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Articolo
import it.jalnenix.foreveritalia.servercomm.models.Categoria

import java.util.LinkedList
import java.util.Timer
import java.util.TimerTask

import org.json.JSONException
import org.json.JSONObject

/**
 * Visualizza l'elenco dei prodotti disponibili, filtrabile
 * per testo di ricerca e per la categoria selezionata.
 */
class ElencoProdotti : Fragment()
{
    /**
     * Created in onCreateView; before that, the `sapi?.` calls send nothing.
     */
    internal var sapi: ServerApi? = null
    /**
     * Handed to ProdottiAdapter when the adapter is created; after each change the handler calls
     * refresh on it.
     */
    internal val articoli = LinkedList<Articolo>()
    /**
     * Set before each request whose first argument is 0; onSuccess clears articoli and resets it,
     * so later page responses append instead.
     */
    internal var first = true
    /**
     * True when the last response had a non-empty "Data" array; an empty page stops scroll paging
     * until a reload returns items.
     */
    private var hasmore: Boolean = false
    /**
     * Empty when there are no arguments or no "search" key.
     */
    private val search get() = arguments?.getString("search") ?: ""
    /**
     * The one callback for every request, built in onCreateView; the `handler!!` uses assume that
     * has run.
     */
    internal var handler: ApiCallComplete? = null
    internal var category: Categoria? = null
    /**
     * Keeps the task, not the Timer, so cancelling it is what stops the polling.
     */
    private var timer: TimerTask? = null
    /**
     * Search text of the last reload; the polling loop compares the field with it.
     */
    private var lastCerca: String = ""
    /**
     * Starts true, so polling and scroll paging wait for the first response. A parsed response in
     * onSuccess or a failure clears it.
     */
    private var loading: Boolean = true

    override fun onDestroy()
    {
        super.onDestroy()
        timer?.cancel()
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)

        // Showing the category panel adopts its selectedCat and reloads with it; hiding the panel
        // drops the category, empties the list and reloads.
        val filtriListener = View.OnClickListener {
            if (requireView().findViewById<CategorieView>(R.id.categorieView).visibility == View.GONE)
            {
                category = requireView().findViewById<CategorieView>(R.id.categorieView).selectedCat
                first = true
                // Empty text is sent as null, so "" gives an unfiltered request and "aloe" is sent
                // as-is.
                sapi?.getProducts(0, handler!!, if (requireView().findViewById<EditText>(R.id.txtCerca).text.toString().count()>0) requireView().findViewById<EditText>(R.id.txtCerca).text.toString() else null, category?.id)
                requireView().findViewById<CategorieView>(R.id.categorieView).visibility = View.VISIBLE
            }
            else
            {
                requireView().findViewById<CategorieView>(R.id.categorieView).visibility = View.GONE
                category = null

                articoli.clear()
                requireView().findViewById<ProgressBar>(R.id.prodottispinner).visibility = View.VISIBLE

                first = true
                sapi?.getProducts(0, handler!!, if (requireView().findViewById<EditText>(R.id.txtCerca).text.toString().count()>0) requireView().findViewById<EditText>(R.id.txtCerca).text.toString() else null, category?.id)
            }
        }

        // Showing the field empties it, focuses it and forces the soft keyboard open; hiding it
        // empties it and reloads.
        val searchListener = View.OnClickListener {
            if (requireView().findViewById<EditText>(R.id.txtCerca).visibility == View.GONE)
            {
                requireView().findViewById<EditText>(R.id.txtCerca).setText("")
                requireView().findViewById<EditText>(R.id.txtCerca).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.txtCerca).requestFocus()
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
            else
            {
                requireView().findViewById<EditText>(R.id.txtCerca).setText("")
                requireView().findViewById<EditText>(R.id.txtCerca).visibility = View.GONE
                lastCerca = "" // the polling loop must not reload (and append) the emptied field's list too

                first = true
                // The two-argument form sends neither search text nor category.
                sapi?.getProducts(0, handler!!)
            }
        }

        // Safe casts: the listeners go to whichever of the two host activities is present, and any
        // other host gets none.
        val h = requireActivity() as? HomeActivity
        h?.setFiltriListener(filtriListener)
        h?.setSearchListener(searchListener)

        val ct = requireActivity() as? ContoTerziActivity
        ct?.setFiltriListener(filtriListener)
        ct?.setSearchListener(searchListener)
    }

    override fun onDetach()
    {
        super.onDetach()
        timer?.cancel()
    }

    override fun onPause()
    {
        super.onPause()
        timer?.cancel()
    }

    override fun onResume()
    {
        super.onResume()
        // Cancels the task started in onViewCreated or an earlier onResume, so only one polling
        // task keeps running; onPause cancels it.
        timer?.cancel()

        // A new task each time, since a cancelled TimerTask cannot be scheduled again.
        val task = object: TimerTask()
        {
            override fun run()
            {
                cercaLoop()
            }
        }
        // Fixed rate: the first run is immediate, then every 100 ms.
        Timer("Search", false).scheduleAtFixedRate(task, 0, 100)
        timer = task
    }

    private fun cercaLoop()
    {
        // The task runs on the Timer thread, so view access and field updates are posted to the UI
        // thread.
        requireActivity().runOnUiThread(object : Runnable
        {
            override fun run()
            {
                // Skips the tick while the fragment is hidden or has no view.
                if (isVisible)
                {
                    // While a request is pending, typed changes wait. Typing "a" then "al" during
                    // one request gives a single reload for "al" once the response clears loading.
                    if ((lastCerca != requireView().findViewById<EditText>(R.id.txtCerca).text.toString()) && (!loading))
                    {
                        // Recorded before the request so the next tick does not send it again.
                        lastCerca = requireView().findViewById<EditText>(R.id.txtCerca).text.toString()
                        articoli.clear()
                        requireView().findViewById<ProgressBar>(R.id.prodottispinner).visibility = View.VISIBLE
                        first = true
                        loading = true //Usato per evitare il conflitto con l'aggiornamento quando si scrolla

                        sapi?.getProducts(0, handler!!, if (requireView().findViewById<EditText>(R.id.txtCerca).text.toString().count()>0) requireView().findViewById<EditText>(R.id.txtCerca).text.toString() else null, category?.id)
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate(R.layout.fragment_prodotti, container, false)

        // Both panels start hidden; the activity's filter and search buttons toggle them.
        view.findViewById<CategorieView>(R.id.categorieView).visibility = View.GONE
        view.findViewById<EditText>(R.id.txtCerca).visibility = View.GONE
        // The "search" argument (HomeActivity.doSearch, SearchResultsActivity) fills the field, so the first load sends it.
        view.findViewById<EditText>(R.id.txtCerca).setText(search); lastCerca = search

        // These are captured by the handler and scroll listener below.
        val rvProdotti = view.findViewById<RecyclerView>(R.id.rvProdotti)
        val spinner = view.findViewById<ProgressBar>(R.id.prodottispinner)

        sapi = ServerApi(context)
        handler = object : ApiCallComplete
        {
            override fun onSuccess(data: JSONObject)
            {
                // The user left before the response came: there is no view to fill.
                if (this@ElencoProdotti.view == null) return
                // The old list is dropped only when the new response arrives.
                if (first)
                {
                    articoli.clear()
                    first = false
                }
                try
                {
                    // A missing "Data" key or a non-object element throws JSONException, handled
                    // by the catch.
                    val dataArray = data.getJSONArray("Data")
                    if (dataArray.length() > 0)
                    {
                        hasmore = true
                    }
                    else
                    {
                        hasmore = false
                    }

                    // Items are appended in the order the server sends them.
                    for (i in 0 until dataArray.length())
                    {
                        val jsonObject = dataArray.getJSONObject(i)
                        val articolo = Articolo.fromJson(jsonObject)
                        articoli.add(articolo)
                    }

                    // The adapter and layout manager are set on the first successful response;
                    // later ones only refresh.
                    if (rvProdotti.adapter == null)
                    {
                        // With no context the adapter stays null, and the next response tries
                        // again.
                        rvProdotti.adapter = context?.let { ProdottiAdapter(it, articoli) }
                        rvProdotti.layoutManager = StaggeredGridLayoutManager(2 , StaggeredGridLayoutManager.VERTICAL )
                    }
                    else
                    {
                        (rvProdotti.adapter as ProdottiAdapter).refresh()
                    }

                    spinner.visibility = View.GONE

                    // For example, a search with no match leaves articoli empty and shows the
                    // label.
                    if (articoli.size > 0)
                    {
                        requireView().findViewById<TextView>(R.id.lblNoArticoli).visibility = View.GONE
                    }
                    else
                    {
                        requireView().findViewById<TextView>(R.id.lblNoArticoli).visibility = View.VISIBLE
                    }
                    loading = false
                }
                catch (e: JSONException)
                {
                    e.printStackTrace()
                }
            }

            // The list stays as it was; clearing loading lets polling and paging send again.
            override fun onFailure(message: String) {
                spinner.visibility = View.GONE
                loading = false
            }
        }

        first = true
        // First load, carrying any text set from the "search" argument.
        sapi?.getProducts(0, handler!!, if (view.findViewById<EditText>(R.id.txtCerca).text.toString().count()>0) view.findViewById<EditText>(R.id.txtCerca).text.toString() else null, category?.id)

        // A category picked while the panel is hidden causes no reload.
        view.findViewById<CategorieView>(R.id.categorieView).setOnCategoriaSelectedListener(
            object: CategorieView.OnCategoriaSelectedListener
            {
                override fun selectedCategory(c: Categoria)
                {
                    if (view.findViewById<CategorieView>(R.id.categorieView).visibility == View.VISIBLE)
                    {
                        category = c
                        articoli.clear()
                        requireView().findViewById<ProgressBar>(R.id.prodottispinner).visibility = View.VISIBLE
                        first = true
                        sapi?.getProducts(0, handler!!, if (view.findViewById<EditText>(R.id.txtCerca).text.toString().count()>0) view.findViewById<EditText>(R.id.txtCerca).text.toString() else null, category?.id)
                    }
                }
            })

        rvProdotti.addOnScrollListener(object : RecyclerView.OnScrollListener()
        {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
            {
                // Only downward scrolls can trigger paging.
                if (dy > 0) //check for scroll down
                {
                    val visibleItemCount = recyclerView.layoutManager!!.childCount
                    val totalItemCount = recyclerView.layoutManager!!.itemCount
                    // The array size 2 matches the grid's two spans; positions[0] is the first
                    // span's first visible item.
                    val positions = (recyclerView.layoutManager as StaggeredGridLayoutManager).findFirstVisibleItemPositions(IntArray(2))
                    var pastVisiblesItems = 0
                    if (positions != null && positions.size > 0)
                        pastVisiblesItems = positions[0]

                    if (!loading)
                    {
                        // With 20 loaded, 6 children laid out and first visible position 14, 6 +
                        // 14 >= 20, so the next request passes 20 as its first argument.
                        if (hasmore && (visibleItemCount + pastVisiblesItems >= totalItemCount))
                        {
                            // Set before the request so further scroll events do not send
                            // duplicates.
                            loading = true
                            spinner.visibility = View.VISIBLE

                            sapi?.getProducts(articoli.size, handler!!, if (requireView().findViewById<EditText>(R.id.txtCerca).text.toString().count()>0) requireView().findViewById<EditText>(R.id.txtCerca).text.toString() else null, category?.id)
                        }
                    }
                }
            }
        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        homeActivity(this)?.displayHomeMenuLight(true, true)

        // Stays hidden until a response decides.
        requireView().findViewById<TextView>(R.id.lblNoArticoli).visibility = View.GONE

        // onResume runs after this and cancels this task before starting its own.
        val task = object: TimerTask()
        {
            override fun run()
            {
                cercaLoop()
            }
        }
        Timer("Search", false).scheduleAtFixedRate(task, 0, 100)
        timer = task
    }
}
