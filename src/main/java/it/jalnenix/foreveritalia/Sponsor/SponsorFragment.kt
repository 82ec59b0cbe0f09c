/*
 * Lists the logged-in profile's links, split by a two-button segmented control into
 * "Sponsorizzazione" and "Landing page" entries, each sorted by label. onCreateView reads the
 * links once from getAuthInfo, builds a SponsorAdapter with the sponsorship entries, and sets the
 * control to its first option without animation. When the selection changes, the callback filters
 * that same captured list again and passes it to refresh. onViewCreated then asks the home
 * activity to use its light home menu.
 */
package it.jalnenix.foreveritalia.Sponsor

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alanvan.segmented_control.SegmentedControlButton
import com.alanvan.segmented_control.SegmentedControlGroup

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.servercomm.getAuthInfo

import org.jetbrains.anko.textColor

/***
 * Manage List in links to share to new partner
 * Adapter: SponsorAdapter
 */
class SponsorFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_sponsor, container, false)
        val listView = view.findViewById<RecyclerView>(R.id.recyclerView)

        // LinkSponsor list taken from the logged-in profile
        val info = getAuthInfo()
        // The !! calls throw if there is no auth info or no profile, so this screen needs a
        // logged-in profile.
        val profilo = info!!.profilo
        val links = profilo!!.links

        // Define Segment control filter for Sponsor link or Landing page
        val control: SegmentedControlGroup = view.findViewById(R.id.segmented_control_group)
        // Both buttons get black text.
        val button1: SegmentedControlButton = control.findViewById(R.id.button1)
        with(button1) {
            textColor = Color.BLACK
        }
        val button2: SegmentedControlButton = control.findViewById(R.id.button2)
        with(button2) {
            textColor = Color.BLACK
        }

        // Without a context the adapter stays null, the list shows nothing, and the control
        // callback does nothing, since it uses adapter?.
        var adapter: SponsorAdapter? = null
        val context = context

        if (context != null) {
            // Create RecyclerView Adapter
            adapter = SponsorAdapter(context, links.filter { it.tipologia == "Sponsorizzazione" }.sortedBy { it.label })



        }

        val layoutManager = LinearLayoutManager(context)

        with(listView) {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }

        // Call back for filter
        control.setSelectedIndex(0, false)
        // Index 0 shows sponsorship links, and any other index shows landing pages. For example,
        // tapping the second button gives index 1, which shows the "Landing page" entries sorted
        // by label.
        control.setOnSelectedOptionChangeCallback { it ->
            when (it)  {
                0 -> adapter?.refresh(links.filter { it.tipologia == "Sponsorizzazione" }.sortedBy { it.label })
                else -> adapter?.refresh(links.filter { it.tipologia == "Landing page" }.sortedBy { it.label })
            }
        }

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If homeActivity() returns null, the menu call is skipped.
        homeActivity()?.displayHomeMenuLight(false)
    }

    companion object {
        @JvmStatic
        fun newInstance() = SponsorFragment()
    }
}
