/*
 * Runs a payment page in a WebView with a bearer token and turns its final redirect into an
 * activity result: 200 with the passed id when the last path segment is success, and 500 on cancel
 * or the back button.
 */
package it.jalnenix.foreveritalia.flussoordine.paypal

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import it.jalnenix.foreveritalia.R

class PaypalWebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paypal_web)
        // Read here so it can be sent back to the caller on success.
        val id = intent.getStringExtra("id")
        findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            setResult(500)
            finish()
        }
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                Log.d("SCHEMA",request.url.toString())
                // Only the last path segment is checked, so any URL whose path ends in /success
                // closes the activity, whatever its host or query.
                return when (request.url.lastPathSegment) {
                    "success" -> {
                        val intent = Intent()
                        intent.putExtra("id", id)
                        setResult(200, intent)
                        finish()
                        true
                    }
                    "cancel" -> {
                        setResult(500)
                        finish()
                        true
                    }
                    else -> {
                        // Loaded here by hand, so the WebView is told not to load it again.
                        view.loadUrl(request.url.toString())
                        true
                    }
                }
            }
        }
        val url = intent.getStringExtra("url")
        val token = intent.getStringExtra("token")
        // The Authorization header goes only with this first request; pages loaded in the else
        // branch above are sent without it.
        findViewById<WebView>(R.id.webview).loadUrl(url, mapOf("Authorization" to "Bearer $token"))
    }
}
