package it.jalnenix.foreveritalia.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.AutoCompleteTextView
import android.widget.TextView
import it.jalnenix.foreveritalia.TestApp
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileInputStream
import javax.imageio.ImageIO

/** Types into the fields of a screen. */
fun fill(a: Activity, vararg fields: Pair<Int, String>) {
    for ((id, text) in fields) a.findViewById<TextView>(id).text = text
}

/** Runs the app until [done] holds (or fails after a while). */
fun settleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!done() && System.currentTimeMillis() < end) TestApp.settle(2000)
    assertTrue("condition not reached", done())
}

/** Picks entry [index] of a drop-down field as a tap on the list does: the text is replaced, then the click is reported. */
fun pick(a: Activity, id: Int, index: Int) {
    val v = a.findViewById<AutoCompleteTextView>(id)
    v.setText(v.adapter.getItem(index).toString(), false)
    v.onItemClickListener.onItemClick(null, null, index, index.toLong())
}

/** Types into an autocomplete field, waits for the server's suggestions and picks the first. */
fun lookup(a: Activity, id: Int, typed: String): String {
    val v = a.findViewById<AutoCompleteTextView>(id)
    v.requestFocus()
    v.setText(typed)
    settleUntil { v.adapter.count > 0 }
    pick(a, id, 0)
    return v.text.toString()
}

/** A real PNG image (width x height) as the gallery hands it on: a content Uri. */
fun galleryImage(width: Int, height: Int): Uri {
    val file = File.createTempFile("img", ".png").also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }
    val uri = Uri.parse("content://media/external/images/media/" + file.name.hashCode())
    shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(uri, FileInputStream(file))
    return uri
}

/** Answers the image chooser the screen started with a picked gallery image. */
fun answerChooser(a: Activity) {
    val started = shadowOf(a).nextStartedActivityForResult
    assertTrue(started.intent.action == Intent.ACTION_CHOOSER)
    shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(galleryImage(800, 600)))
}
