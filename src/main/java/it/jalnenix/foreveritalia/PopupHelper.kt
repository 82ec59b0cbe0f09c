/*
 * Builds and places popup windows. newBasicPopupWindow returns a wrap-content, focusable popup
 * that closes itself on touches outside it. showLikeQuickAction then shows such a window centered
 * horizontally on the screen, just above an anchor view. It only measures root to work out the
 * placement and does not set root as the window's content.
 */
package it.jalnenix.foreveritalia

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.WindowManager
import android.widget.PopupWindow

object PopupHelper {

    fun newBasicPopupWindow(context: Context?): PopupWindow {
        val window = PopupWindow(context)
        window.setTouchInterceptor(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // ACTION_OUTSIDE arrives because isOutsideTouchable is set below; returning false
                // for any other event lets the popup handle it as usual.
                if (event.action == MotionEvent.ACTION_OUTSIDE) {
                    window.dismiss()
                    return true
                }
                return false
            }
        })
        window.width = WindowManager.LayoutParams.WRAP_CONTENT
        window.height = WindowManager.LayoutParams.WRAP_CONTENT

        window.isTouchable = true
        window.isFocusable = true
        window.isOutsideTouchable = true

        window.setBackgroundDrawable(BitmapDrawable())
        return window
    }


    fun showLikeQuickAction(
        window: PopupWindow,
        root: View, anchor: View,
        windowManager: WindowManager,
        xOffset: Int,
        yOffset: Int
    ) {
        window.animationStyle = R.style.Animations_GrowFromTop

        val location = IntArray(2)
        // Screen coordinates are used because showAtLocation below places the window relative to
        // the whole display.
        anchor.getLocationOnScreen(location)

        val anchorRect = Rect(
            location[0], location[1], location[0] + anchor.width, location[1]
                    + anchor.height
        )

        root.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val rootWidth = root.measuredWidth
        val rootHeight = root.measuredHeight

        val screenWidth = windowManager.defaultDisplay.width
        val screenHeight = windowManager.defaultDisplay.height

        // Centered on the full display width, so a 1080-wide screen and a 600-wide root give 240
        // plus xOffset.
        val xPos = (screenWidth - rootWidth) / 2 + xOffset
        // Puts the popup's bottom edge on the anchor's top edge, so an anchor top of 800 and a
        // root height of 300 give 500 plus yOffset.
        val yPos = anchorRect.top - rootHeight + yOffset

        window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos)
    }
}
