/*
 * Checks two shared views in isolation. Pallini is measured with a fixed height and a bounded
 * width. ForeverToolBar is built inside a themed wrapper around a real activity and then switched
 * into a mode.
 */
package it.jalnenix.foreveritalia.util

import android.view.ContextThemeWrapper
import android.view.View.MeasureSpec
import androidx.appcompat.widget.ActionMenuView
import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.Pallini
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.registrazione.Successo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The views the screens share: the page dots and the toolbar. */
@RunWith(RobolectricTestRunner::class)
class SharedViewsTest {
    @Test
    fun dotsTakeOneSquareCellEachOfTheHeightGiven() {
        val dots = Pallini(RuntimeEnvironment.getApplication())
        // The width is bounded at 500 and the height is exactly 20.
        dots.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(20, MeasureSpec.EXACTLY))
        // Worked numbers: at height 20 the result is 80 by 20, which is 80 / 20 = 4 square cells,
        // with no state bits set.
        assertEquals(listOf(80, 20), listOf(dots.measuredWidthAndState, dots.measuredHeightAndState))
    }

    @Test
    fun toolbarInAThemedWrapperOfItsActivityHasItsMenu() {
        val a = Robolectric.buildActivity(Successo::class.java).setup().get()
        // The ContextThemeWrapper applies R.style.AppTheme over the activity context.
        val bar = ForeverToolBar(ContextThemeWrapper(a, R.style.AppTheme))
        // With the first flag true, the search item in the amenu menu must be visible.
        bar.setMode(true, false, false)
        assertTrue(bar.findViewById<ActionMenuView>(R.id.amenu).menu.findItem(R.id.app_bar_search).isVisible)
    }
}
