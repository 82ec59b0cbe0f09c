// Stand-in for the segmented control library (com.alanvan.segmented_control), which is not served here:
// only what the app calls, written from its callers.
package com.alanvan.segmented_control

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView

/** One option of a SegmentedControlGroup; a text that looks selected when its group picks it. */
class SegmentedControlButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
        setPadding(16, 16, 16, 16)
        isClickable = true
    }
}

/**
 * A row of SegmentedControlButton children of which one is selected: a tap or setSelectedIndex selects
 * it, and the callback hears every change of the selected index.
 */
class SegmentedControlGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var callback: ((Int) -> Unit)? = null
    var selectedIndex = -1
        private set

    init {
        orientation = HORIZONTAL
    }

    private fun buttons() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<SegmentedControlButton>()

    override fun onFinishInflate() {
        super.onFinishInflate()
        buttons().forEachIndexed { i, b -> b.setOnClickListener { setSelectedIndex(i, true) } }
    }

    fun setSelectedIndex(index: Int, animate: Boolean) {
        val changed = index != selectedIndex
        selectedIndex = index
        buttons().forEachIndexed { i, b ->
            b.isSelected = i == index
            b.setBackgroundColor(if (i == index) Color.parseColor("#A5D6A7") else Color.WHITE)
        }
        if (changed) callback?.invoke(index)
    }

    fun setOnSelectedOptionChangeCallback(cb: (Int) -> Unit) {
        callback = cb
    }
}
