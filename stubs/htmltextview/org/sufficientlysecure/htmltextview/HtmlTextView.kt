// Stand-in for the HtmlTextView library (org.sufficientlysecure.htmltextview), which is not served here:
// only what the app calls, written from its callers.
package org.sufficientlysecure.htmltextview

import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A TextView that shows HTML, its links clickable and its images fetched by the given getter. */
class HtmlTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setHtml(html: String, imageGetter: Html.ImageGetter?) {
        text = Html.fromHtml(html, imageGetter, null)
        movementMethod = LinkMovementMethod.getInstance()
    }
}
