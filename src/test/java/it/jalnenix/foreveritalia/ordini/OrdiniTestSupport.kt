package it.jalnenix.foreveritalia.ordini

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.flussoordine.PagamentoActivity
import it.jalnenix.foreveritalia.flussoordine.paypal.PaypalWebActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** Calls the app's ServerApi (its context decides own cart or a diretto's) and returns what the task hands on. */
fun call(ctx: Context = RuntimeEnvironment.getApplication(), block: (ServerApi, ApiCallComplete) -> Unit): JSONObject {
    var out: JSONObject? = null
    var err: String? = null
    block(ServerApi(ctx), object : ApiCallComplete {
        override fun onSuccess(data: JSONObject) { out = data }
        override fun onFailure(message: String) { err = message }
    })
    TestApp.settle()
    return out ?: throw AssertionError("call failed: $err")
}

/** The newest order of the logged-in account, as the app reads the list. */
fun newestOrder(): JSONObject {
    val a = call { s, cb -> s.getOrdini(cb) }.getJSONArray("Data")
    return (0 until a.length()).map { a.getJSONObject(it) }.maxByOrNull { it.getInt("ID_ordine") }!!
}

/** The class names of every activity started from [a] so far. */
fun started(a: Activity): List<String> =
    generateSequence { shadowOf(a).nextStartedActivity }.map { it.component!!.className }.toList()

/** Row views of a RecyclerView, made and bound by its own adapter. */
fun rows(rv: RecyclerView): List<View> {
    @Suppress("UNCHECKED_CAST")
    val ad = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return (0 until ad.itemCount).map { i -> ad.createViewHolder(rv, ad.getItemViewType(i)).also { ad.bindViewHolder(it, i) }.itemView }
}

fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

/**
 * Taps Pay, opens the PayPal page PagamentoActivity asks for, follows the link the backend's page
 * shows as a tap in the WebView would, and hands the page's result back. Returns the result code.
 */
fun payOnPage(pagamento: PagamentoActivity): Int {
    pagamento.findViewById<Button>(R.id.btPaga).performClick()
    TestApp.settle()
    val req = shadowOf(pagamento).nextStartedActivityForResult
    assertEquals(PaypalWebActivity::class.java.name, req.intent.component!!.className)
    val paypal = Robolectric.buildActivity(PaypalWebActivity::class.java, req.intent).setup().get()
    val web = paypal.findViewById<WebView>(R.id.webview)
    val page = URL(req.intent.getStringExtra("url")).readText()
    val link = Regex("href=\"([^\"]+)\"").find(page)!!.groupValues[1]
    shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(link)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = mapOf<String, String>()
    })
    val sp = shadowOf(paypal)
    shadowOf(pagamento).receiveResult(req.intent, sp.resultCode, sp.resultIntent)
    TestApp.settle()
    return sp.resultCode
}
