package it.jalnenix.foreveritalia.carrello

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The stand-in's data read back through the app's own ServerApi (Data of the reply). */
fun serverCall(call: (ServerApi, ApiCallComplete) -> Unit): JSONObject {
    var out: JSONObject? = null
    call(ServerApi(RuntimeEnvironment.getApplication()), object : ApiCallComplete {
        override fun onSuccess(data: JSONObject) { out = data }
        override fun onFailure(message: String) { fail(message) }
    })
    TestApp.settle()
    return out!!
}

fun serverCart(): JSONObject = serverCall { s, cb -> s.getCarrello(cb) }

/** Fresh stand-in, logged in, with the given cart lines (article id to quantity). */
fun loginWithCart(user: String, password: String, vararg lines: Pair<Int, Int>) {
    TestApp.backend()
    assertNull(TestApp.login(user, password))
    lines.forEach { (id, q) -> serverCall { s, cb -> s.addCarrello(cb, id, q) } }
}

/** Starts the activity the app asked for (from the caller's started intent) and lets it load. */
fun <T : Activity> startFrom(cls: Class<T>, intent: Intent): T =
    Robolectric.buildActivity(cls, intent).setup().get().also { TestApp.settle() }

/** Hands the started activity's result back to the caller, as Android does on finish. */
fun returnResult(caller: Activity, started: Intent, callee: Activity) {
    shadowOf(caller).receiveResult(started, shadowOf(callee).resultCode, shadowOf(callee).resultIntent)
    TestApp.settle()
}

/** The entries of the list dialog on screen, and a tap on the one named. */
fun dialogItems(): List<String> {
    val lv = (ShadowDialog.getLatestDialog() as AlertDialog).listView
    return (0 until lv.adapter.count).map { lv.adapter.getItem(it).toString() }
}

fun pickDialogItem(name: String) {
    val lv: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
    lv.performItemClick(null, dialogItems().indexOf(name), 0)
    TestApp.settle()
}

/** The row at a position of a list, laid out (scrolled to) first. */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    layout(0, 0, measuredWidth, measuredHeight)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
