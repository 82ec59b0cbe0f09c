/*
 * Fills a list with one related_video row per Video, showing its title, category label and preview
 * image. Row views are reused when the list passes one in, and the preview is fetched
 * asynchronously through one ServerApi shared by all rows.
 */
package it.jalnenix.foreveritalia

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Video

class RelatedVideosAdapter(private val ctx: Context, private val videos: List<Video>) : BaseAdapter() {
    private val sapi = ServerApi(ctx)
    override fun getCount(): Int {
        return videos.size
    }

    override fun getItem(position: Int): Any {
        return videos[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they follow the order of the list rather than the identity of
        // a video.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        if (convertView == null) {
            val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.related_video, parent, false)
        }
        val v = getItem(position) as Video
        val txtNome = convertView!!.findViewById<TextView>(R.id.txtVideoCorrelato)
        val txtCat = convertView.findViewById<TextView>(R.id.txtCategoriaVideoCorrelato)
        val imgPrev = convertView.findViewById<ImageView>(R.id.imgVideoCorrelato)
        // Clearing the image first keeps a recycled row from showing the previous video's preview
        // while the new one loads.
        imgPrev.setImageDrawable(null)
        sapi.asyncLoadImage(imgPrev, v.preview)
        txtNome.text = v.titolo
        txtCat.text = v.tipologia_display
        return convertView
    }
}
