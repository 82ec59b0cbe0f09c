/*
 * Shows a swipeable pager of videos fetched from the server in batches, optionally filtered by a
 * category chosen in CategorieView. loadData either replaces the shared videos list (reload from
 * offset 0) or appends to it (offset = current size). The VideosAdapter reads that same list for
 * its page count and page contents. Selecting a page updates the pallini indicator and the
 * activity's share target, and near the end of the list it triggers the next append. The filter
 * toggle in the host activity shows or hides the category view and reloads.
 */
package it.jalnenix.foreveritalia.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import it.jalnenix.foreveritalia.Pallini
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.prodotti.CategorieView
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Categoria
import it.jalnenix.foreveritalia.servercomm.models.Video

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VideoFragment : Fragment() {

    /**
     * vp, pb and pallini are set in onCreateView. Later code dereferences them with !!, so the
     * callbacks that use them must only run after the view exists.
     */
    private var vp: ViewPager? = null
    private var pb: ProgressBar? = null
    private var pallini: Pallini? = null
    /**
     * When null, the request goes to the unfiltered getVideos overload; otherwise it goes to the
     * per-category one.
     */
    private var category_id: String? = null
    /**
     * Set only in onPageSelected before an append, and cleared only when an append succeeds or
     * fails. A reload never touches it.
     */
    var loadingMore: Boolean = false

    /**
     * Backs the adapter, the indicator count and the share URL. Batches are appended in the order
     * the server returns them.
     */
    val videos: ArrayList<Video> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.fragment_video, container, false)

        vp = v.findViewById(R.id.viewPager)
        pb = v.findViewById(R.id.progressBar)
        pallini = v.findViewById(R.id.pallini)

        vp?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // position is always below videos.size, because the adapter's count is videos.size.
            override fun onPageSelected(position: Int) {
                pallini!!.setAttivo(position)
                homeActivity()?.setShareMode("Share video", videos[position].url)
                // Prefetch three pages early. With 10 videos, selecting page 7 requests the next
                // batch at offset 10, once: no other request is sent until that batch arrives.
                if (position + 3 >= videos.size && !loadingMore) {
                    loadingMore = true
                    loadData(false)
                }
            }
            override fun onPageScrollStateChanged(state: Int) {}

        })

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeActivity()?.displayHomeMenuLight(false, true)
        // The category view starts hidden, so the first load in onViewCreated is unfiltered.
        requireView().findViewById<CategorieView>(R.id.categorieView2).visibility = View.GONE
        homeActivity()?.setFiltriListener {
            // When showing the view, the filter takes the currently selected category, which is
            // null if none is selected. When hiding it, the filter is cleared. Both cases reload
            // from offset 0.
            if (requireView().findViewById<View>(R.id.categorieView2).visibility == View.GONE) {
                requireView().findViewById<View>(R.id.categorieView2).visibility = View.VISIBLE
                category_id = requireView().findViewById<CategorieView>(R.id.categorieView2).selectedCat?.id
                loadData()
            } else {
                requireView().findViewById<View>(R.id.categorieView2).visibility = View.GONE
                category_id = null
                loadData()
            }
        }
        requireView().findViewById<CategorieView>(R.id.categorieView2).setOnCategoriaSelectedListener(
            object : CategorieView.OnCategoriaSelectedListener{
                override fun selectedCategory(c: Categoria) {
                    // Selections made while the view is hidden are ignored, so a hidden view never
                    // filters the list.
                    if (requireView().findViewById<View>(R.id.categorieView2).visibility == View.VISIBLE) {
                        category_id = c.id
                        loadData()
                    }

                }
            }
        )
        // The adapter uses childFragmentManager, so the pages are nested in this fragment.
        vp!!.adapter = VideosAdapter(childFragmentManager)
        loadData()
    }

    /**
     * clear=true fetches from offset 0 and replaces the list. clear=false fetches from offset
     * videos.size and appends. For example, with 10 videos an append asks for offset 10.
     */
    private fun loadData(clear:Boolean = true) {
        val sa = ServerApi(context)
        val handler = object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                try {
                    val arr: JSONArray = data.getJSONArray("Data")
                    // Clearing happens only after the "Data" array has been read. If that read
                    // throws, the current list is kept.
                    if (clear) videos.clear()
                    for (i in 0 until arr.length()) {
                        val o: JSONObject = arr.getJSONObject(i)
                        val v: Video = Video.fromJson(o)
                        videos.add(v)
                    }
                    pallini!!.setNumpallini(videos.size)
                    pallini!!.setAttivo(vp!!.currentItem)
                    pb!!.visibility = View.GONE
                    // Only an append resets the flag, allowing the next prefetch from
                    // onPageSelected.
                    if(!clear) loadingMore = false
                    // getItemPosition returns POSITION_NONE, so this call rebuilds the existing
                    // pages from the updated list.
                    vp!!.adapter?.notifyDataSetChanged()
                    if(clear){
                        // After a reload, the pager returns to the first video.
                        vp!!.setCurrentItem(0,true)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(message: String) {
                if(!clear) loadingMore = false
                // The spinner and toast are skipped once the fragment's view is gone.
                if (view == null) return
                pb!!.visibility = View.GONE
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }

        }
        // Copying the mutable property into a local val lets Kotlin smart-cast it to non-null for
        // the call below.
        val catId = category_id
        if (catId != null) {
            sa.getVideos(catId, handler, if(clear) 0 else videos.size)
        } else {
            sa.getVideos(handler, if(clear) 0 else videos.size)
        }
    }

    /**
     * The adapter is inner so it can read the fragment's videos list and vp.
     */
    inner class VideosAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            val v: Video = videos[position]

            val page: Fragment = SingleVideoFragment()
            val b = Bundle()
            b.putString("categoria", v.tipologia_display)
            b.putString("nome", v.titolo)
            b.putString("videourl", v.url)
            b.putString("videopreview", v.preview)
            b.putInt("position", position)
            b.putInt("total", videos.size)
            // The id is turned into a string by concatenating it with an empty string.
            b.putString("id", "" + v.id)
            page.arguments = b
            // The adapter also builds off-screen neighbours: only the visible page sets the share
            // target here, and onPageSelected sets it when the user swipes.
            if (position == vp!!.currentItem) this@VideoFragment.homeActivity()?.setShareMode("Share video", v.url)
            return page
        }

        override fun getCount(): Int {
            // The count follows the list, so appended videos become pages after
            // notifyDataSetChanged.
            return videos.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE
        }
    }
}
