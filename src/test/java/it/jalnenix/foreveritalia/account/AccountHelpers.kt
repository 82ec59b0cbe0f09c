package it.jalnenix.foreveritalia.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.AutoCompleteTextView
import android.widget.TextView
import it.jalnenix.foreveritalia.TestApp
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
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

/** Picks entry [index] of a drop-down field as a tap on the list does. */
fun pick(a: Activity, id: Int, index: Int) {
    val v = a.findViewById<AutoCompleteTextView>(id)
    v.showDropDown()
    v.listSelection = index
    v.performCompletion()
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

/** A real PNG image file (width x height). */
fun pngFile(width: Int, height: Int): File =
    File.createTempFile("img", ".png").also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }

/** Answers the image chooser the screen started with a picked gallery image. */
fun answerChooser(a: Activity) {
    val started = shadowOf(a).nextStartedActivityForResult
    assertTrue(started.intent.action == Intent.ACTION_CHOOSER)
    shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pngFile(800, 600))))
}
