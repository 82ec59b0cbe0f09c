/*
 * Shows one news item using the intent extras NewsAdapter sends: "titolo", "immagine", "excerpt"
 * and "full". The system action bars are hidden and a ForeverToolBar carries the title and a back
 * button. The image starts as the default drawable until ServerApi loads the remote one. The full
 * text is rendered as HTML, and HtmlHttpImageGetter fetches any images embedded in it.
 */
package it.jalnenix.foreveritalia.news

import android.os.Bundle
import android.view.Menu
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ServerApi
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class NewsSingolaVisualizza : AppCompatActivity() {
    private var sapi: ServerApi? = null
    private var menu: Menu? = null
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_news_singola_visualizza)
        actionBar?.hide()
        supportActionBar?.hide()
        val toolbar = findViewById<ForeverToolBar>(com.github.dhaval2404.imagepicker.R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val excerptText = findViewById<TextView>(R.id.txtExceprt)
        val htmltextview = findViewById<HtmlTextView>(R.id.txtTextFull)
        val imgimmagine = findViewById<ImageView>(R.id.imgNews)
        sapi = ServerApi(this)
        // The screen needs its extras. If the intent has none, the !! throws before anything is
        // shown.
        val extra = intent.extras!!
        imgimmagine.setImageDrawable(resources.getDrawable(R.mipmap.image_default))
        sapi!!.asyncLoadImage(imgimmagine, extra.getString("immagine"))
        excerptText.text = extra.getString("excerpt")
        // "full" must be present. NewsAdapter always sends it, but a null value would throw at the
        // !!.
        htmltextview.setHtml(extra.getString("full")!!, HtmlHttpImageGetter(htmltextview))
        title = extra.getString("titolo")
        toolbar.setTitle(extra.getString("titolo")!!)
    }
}
