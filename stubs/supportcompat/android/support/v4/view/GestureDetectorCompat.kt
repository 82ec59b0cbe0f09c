// Stand-in for android.support.v4.view.GestureDetectorCompat (old support library, not on this build's
// class path), which the served compact-calendar-view 3.0.0 calls: only the members it calls.
package android.support.v4.view

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

/** Hands the calendar's touches to the platform's GestureDetector. */
class GestureDetectorCompat(context: Context, listener: GestureDetector.OnGestureListener) {
    private val detector = GestureDetector(context, listener)

    fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
