// Stand-in for the Anko library (not served here): only the members this app calls.
package org.jetbrains.anko

import android.widget.TextView

/** The text colour of a TextView as a property. */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
