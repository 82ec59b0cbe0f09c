/*
 * Turns a list of News items into ListView rows, each showing a title, a date and an image. Rows
 * are inflated from news_singola only when the list has no view to recycle. Each bind puts the
 * default image in place, then asks ServerApi to load the remote one into it. Clicking a row's
 * image or title opens NewsSingolaVisualizza with the item's title, image, text and id as intent
 * extras.
 */
package it.jalnenix.foreveritalia.news

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.News
import java.text.ParsePosition
import java.text.SimpleDateFormat

class NewsAdapter(
    private val ctx: Context,
    private val data: List<News>
) : BaseAdapter() {
    /**
     * A single ServerApi instance serves the image loads of every row this adapter binds.
     */
    private val sapi: ServerApi = ServerApi(ctx)
    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    /**
     * The id is the row position, so it identifies a row only while the list's order stays the
     * same.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        // A recycled view keeps the earlier row's listeners and contents, which is why every field
        // and listener below is set again on each call.
        if (convertView == null) {
            val layoutInflater =
                ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = layoutInflater.inflate(R.layout.news_singola, parent, false)
        }
        val newsdata = getItem(position) as News
        val txtTitoloNews = convertView!!.findViewById<TextView>(R.id.txtTitoloNews)
        val txtDataNews = convertView.findViewById<TextView>(R.id.textView3)
        val imgNews = convertView.findViewById<ImageView>(R.id.imgNews)
        // The listener captures this call's newsdata, so a recycled view opens the item it
        // currently shows.
        val opennews = View.OnClickListener {
            val nt = Intent(ctx, NewsSingolaVisualizza::class.java)
            nt.putExtra("titolo", newsdata.titolo)
            nt.putExtra(
                "immagine",
                newsdata.immagine
            )
            // The excerpt extra is always an empty string, so the detail screen's excerpt view
            // stays empty.
            nt.putExtra("excerpt", "")
            nt.putExtra(
                "full",
                newsdata.testo
            )
            nt.putExtra("id", newsdata.id)
            ctx.startActivity(nt)
        }
        imgNews.setOnClickListener(opennews)
        txtTitoloNews.setOnClickListener(opennews)
        imgNews.setImageDrawable(ctx.resources.getDrawable(R.mipmap.image_default))
        sapi.asyncLoadImage(imgNews, newsdata.immagine)
        txtTitoloNews.text = newsdata.titolo
        // Server dates come as "yyyy-MM-dd HH:mm:ss" and are shown as "dd/MM/yyyy HH:mm", dropping
        // seconds. A null date (read as "null") does not parse, and the row shows no date.
        val df1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val df = SimpleDateFormat("dd/MM/yyyy HH:mm")
        val data = newsdata.data
        // With a ParsePosition, parse returns null on bad or empty input instead of throwing, and
        // it ignores any text after the seconds.
        val parsed = df1.parse(data ?: "", ParsePosition(0))
        txtDataNews.text = if (parsed != null) "Forever - " + df.format(parsed) else "Forever"


        return convertView
    }


}
