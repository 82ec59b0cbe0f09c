/*
 * Home fragment that fetches a mixed feed on every resume and sorts each entry by its Oggetto
 * field. Articles fill a pager of featured products, while news and video entries are inflated as
 * rows into two vertical lists. The articoli list is shared between the refresh callback and the
 * button that opens the current page's product. While attached, the fragment clears the
 * light-status-bar flag; detaching sets the flag again and resets the window background.
 */
package it.jalnenix.foreveritalia.home

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager.widget.ViewPager
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.generateProductFragmentArgs
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.prodotti.FragmentPagerProdottiEvidenzaAdapter
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Articolo
import it.jalnenix.foreveritalia.news.NewsSingolaVisualizza
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONException
import org.json.JSONObject

class HomeFragmentNuovo : Fragment() {
    /**
     * Created in onAttach and again in each onResume; the ?. calls tolerate null before attach.
     */
    private var sapi: ServerApi? = null
    /**
     * Articles from the last successful response, in feed order; the pager adapter and the button
     * both index it by page position.
     */
    private val articoli = ArrayList<Articolo>()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.content_home_nuovo, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        sapi = ServerApi(context)

        val ac = activity as HomeActivity

        homeActivity()?.displayHomeMenuLight(false)

        val decorView = ac.window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Masking with inv() clears only this flag and keeps every other UI flag as it was.
            decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btTuttiProd).setOnClickListener {
            // The pager's current page indexes articoli, so page 2 opens the third article.
            val bundle = generateProductFragmentArgs(articoli[view.findViewById<ViewPager>(R.id.vpProdottiHome).currentItem])
            (requireActivity() as? HomeActivity)?.switchToProdottoSingoloHome(bundle)
        }
    }

    override fun onDetach() {
        super.onDetach()
        val ac = activity as HomeActivity

        val decorView = ac.window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Sets back the flag cleared in onAttach, for whatever screen follows.
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        ac.window.setBackgroundDrawableResource(R.color.colorPrimary)
    }

    override fun onResume() {
        super.onResume()
        sapi = ServerApi(context)
        // Reloads on every resume, so coming back from a detail screen fetches the feed again.
        refreshData()
    }

    private fun refreshData() {
        // Detaching the adapter and showing the spinner first keeps stale pages from showing while
        // the request runs.
        requireView().findViewById<ViewPager>(R.id.vpProdottiHome).adapter = null
        requireView().findViewById<ProgressBar>(R.id.loadingEvidenza).visibility = View.VISIBLE;
        val complete = object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                // The user left before the response came: there is no view to fill.
                if (view == null) return
                // Old rows and articles are dropped before rebuilding, so repeated refreshes do
                // not pile up duplicates.
                requireView().findViewById<LinearLayout>(R.id.llVideo).removeAllViews()
                requireView().findViewById<LinearLayout>(R.id.llNews).removeAllViews()
                articoli.clear()
                try {
                    val arrData = data.getJSONArray("Data")
                    // An entry whose Oggetto matches none of the three kinds is skipped; a missing
                    // field throws JSONException, which skips the rest of the loop and the pager
                    // setup.
                    for (i in 0 until arrData.length()) {
                        val obj = arrData.getJSONObject(i);
                        if (obj.getString("Oggetto") == "Articolo") {
                            articoli.add(Articolo.fromJson(obj))
                        }
                        if (obj.getString("Oggetto") == "News") {
                            val nuova = (context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.news_singola_evidenza, null)
                            sapi?.asyncLoadImage(nuova.findViewById<ImageView>(R.id.imageView3), obj.getString("Immagine"))
                            nuova.findViewById<TextView>(R.id.txtNewsTitle).text = obj.getString("Titolo")
                            nuova.onClick {
                                // The news entry goes to the detail screen as extras, with excerpt
                                // always empty and the full text taken from Testo.
                                AnkoInternals.internalStartActivity(requireActivity(), NewsSingolaVisualizza::class.java, arrayOf("titolo" to obj.getString("Titolo"),"immagine" to obj.getString("Immagine"),"excerpt" to "","full" to obj.getString("Testo")))
                            }
                            requireView().findViewById<LinearLayout>(R.id.llNews).addView(nuova)
                        }
                        if (obj.getString("Oggetto") == "Video") {
                            val nuovo = (context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.video_element_list, null)
                            nuovo.findViewById<ImageView>(R.id.imgPlay).setOnClickListener {
                                val bund = Bundle();
                                // Url is read only when play is tapped, while Preview is read
                                // again below as the row is built.
                                bund.putString("videourl", obj.getJSONObject("Video").getString("Url"));
                                bund.putString("titolo",obj.getString("Titolo"));
                                bund.putString("immagine",obj.getJSONObject("Video").getString("Preview"));
                                bund.putString("id","-1");
                                bund.putString("categoria",obj.getString("Tipologia"));
                                findNavController().navigate(R.id.action_homeFragmentNuovo_to_videoSingoloVisualizza,bund)
                            }
                            nuovo.findViewById<TextView>(R.id.txtNomeVideo).text = obj.getString("Titolo")
                            val preview = obj.getJSONObject("Video").getString("Preview")
                            // An empty preview skips the image load and leaves the ImageView as it
                            // was inflated.
                            if (preview.length > 0) {
                                sapi?.asyncLoadImage(nuovo.findViewById<ImageView>(R.id.imgPreviewVideo), preview)
                            }
                            requireView().findViewById<LinearLayout>(R.id.llVideo).addView(nuovo)
                        }
                    }
                    // The adapter is built after the loop from the full article list; after a JSON
                    // error it stays null and the spinner keeps showing.
                    requireView().findViewById<ViewPager>(R.id.vpProdottiHome).adapter = FragmentPagerProdottiEvidenzaAdapter(childFragmentManager, articoli)
                    requireView().findViewById<ProgressBar>(R.id.loadingEvidenza).visibility = View.GONE;
                    // The button opens the article of the current page, so it shows only when there is one.
                    requireView().findViewById<Button>(R.id.btTuttiProd).visibility = if (articoli.isEmpty()) View.GONE else View.VISIBLE;
                } catch (ex: JSONException) {
                    Log.e("Evidenza", ex.toString());
                }
            }

            // Failures are ignored: the spinner stays visible and both lists keep their previous
            // rows.
            override fun onFailure(message: String) {
            }
        }
        // The call is asynchronous, and its result reaches complete after refreshData has
        // returned.
        sapi?.getEvidenza(complete)
    }
}
