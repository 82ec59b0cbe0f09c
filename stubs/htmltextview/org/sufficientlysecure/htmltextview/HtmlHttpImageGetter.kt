// Stand-in for the HtmlTextView library (org.sufficientlysecure.htmltextview), which is not served here:
// only what the app calls, written from its callers.
package org.sufficientlysecure.htmltextview

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.widget.TextView
import java.net.URL

/**
 * Gives Html.fromHtml an empty drawable for each <img>, loads the image over HTTP(S) on a background
 * thread, then puts the bitmap in that drawable and lays the text out again.
 */
class HtmlHttpImageGetter(private val view: TextView) : Html.ImageGetter {

    class UrlDrawable : BitmapDrawable() {
        var drawable: Drawable? = null
        override fun draw(canvas: Canvas) {
            drawable?.draw(canvas)
        }
    }

    override fun getDrawable(source: String): Drawable {
        val holder = UrlDrawable()
        Thread {
            val bitmap = try {
                URL(source).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            view.post {
                val d: Drawable = if (bitmap != null) BitmapDrawable(view.resources, bitmap) else ColorDrawable(0)
                val w = if (bitmap != null) bitmap.width else 0
                val h = if (bitmap != null) bitmap.height else 0
                d.setBounds(0, 0, w, h)
                holder.setBounds(0, 0, w, h)
                holder.drawable = d
                // Re-setting the text makes the TextView measure the spans again with the new size.
                view.text = view.text
            }
        }.start()
        return holder
    }
}
