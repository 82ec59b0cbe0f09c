/*
 * Shows one flip chart in full from intent extras: the image through ServerApi.asyncLoadImage, the
 * title and excerpt in text views, and the HTML content in a WebView.
 */
package it.jalnenix.foreveritalia.flipchart

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ServerApi

class FlipchartActivity : AppCompatActivity() {
    private var menu: Menu? = null

    private var sapi: ServerApi? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flipchart)
        // Toolbar navigation goes through onBackPressed, the same path as the system back button.
        findViewById<ForeverToolBar>(R.id.toolbar).setNavigationOnClickListener{onBackPressed()}
        sapi = ServerApi(this)

        sapi!!.asyncLoadImage(findViewById(R.id.flip2), intent.getStringExtra("immagine"))

        findViewById<TextView>(R.id.txtTitoloFlipChart).text = intent.getStringExtra("titolo")
        findViewById<TextView>(R.id.txtEstrattoFlipchart).text = intent.getStringExtra("excerpt")
        findViewById<WebView>(R.id.txtContenutoFlipchart).apply {
            // The relative href resolves against the base URL given below, so style.css is loaded
            // from the app's assets html folder.
            val pre = "<link rel='stylesheet' type='text/css' href='style.css' />"
            val girata = intent.getStringExtra("content")
            val toVisualizzare = pre + girata

            this.settings.javaScriptEnabled = true
            this.webChromeClient = WebChromeClient()
            this.loadDataWithBaseURL("file:///android_asset/html/.", toVisualizzare, "text/html", "UTF-8", null)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.notizia_menu, menu)
        // The inflated menu is kept in the menu field.
        this.menu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val extras = intent.extras!!

        // Only the home/up item acts, by closing the activity. Every item returns true, so each
        // selection counts as handled.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return true
    }
}
