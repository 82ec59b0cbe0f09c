/*
 * Renders one pager page from the arguments set by FlipChartPagerAdapter. It loads the image
 * asynchronously and fills in the title and excerpt. Its button opens FlipchartActivity and
 * forwards every field as intent extras.
 */
package it.jalnenix.foreveritalia.flipchart

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ServerApi

class SingleFlipChartFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.flip_chart_singola, container, false)
        // A new ServerApi is built from the fragment's context each time the view is created.
        val sapi = ServerApi(context)

        val titleView = view.findViewById<TextView>(R.id.txtTitoloFlipChart)
        val excerptView = view.findViewById<TextView>(R.id.txtExceprt)


        val img = view.findViewById<ImageView>(R.id.imgFlipChart)
        sapi.asyncLoadImage(img, arguments!!.getString("immagine"))


        titleView.text = arguments!!.getString("titolo")
        excerptView.text =  arguments!!.getString("exceprt")

        val scopri = view.findViewById<Button>(R.id.scopribt)
        scopri.setOnClickListener {
            // Arguments are read when the button is clicked. The "exceprt" argument is forwarded
            // under the key "excerpt", which is the key FlipchartActivity reads.
            val singolaInt = Intent(context, FlipchartActivity::class.java)
            singolaInt.putExtra("immagine", arguments!!.getString("immagine"))
            singolaInt.putExtra("id",  arguments!!.getString("id"))
            singolaInt.putExtra("titolo",  arguments!!.getString("titolo"))
            singolaInt.putExtra("excerpt",  arguments!!.getString("exceprt"))
            singolaInt.putExtra("content",  arguments!!.getString("content"))
            startActivity(singolaInt)
        }


        return view
    }
}
