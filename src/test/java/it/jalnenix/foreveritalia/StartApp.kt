package it.jalnenix.foreveritalia

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import it.jalnenix.foreveritalia.auth.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (see README): the backend stand-in comes up, LoginActivity is launched as Android
 * launches it, and what the screen shows is printed; with -Dapp.user and -Dapp.password it logs in through
 * the form and prints the screen that follows. Not a test: surefire runs it only when named with -Dtest.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        TestApp.backend()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        TestApp.settle()
        var screen: Activity = login
        val user = System.getProperty("app.user")
        if (user != null) {
            login.findViewById<TextView>(R.id.txtUsername).text = user
            login.findViewById<TextView>(R.id.txtPassword).text = System.getProperty("app.password", "")
            login.findViewById<Button>(R.id.btLogin).performClick()
            TestApp.settle()
        }
        shadowOf(screen).nextStartedActivity?.let { next ->
            @Suppress("UNCHECKED_CAST")
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            TestApp.settle()
        }
        print(screen)
    }

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        fun walk(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            val text = (v as? TextView)?.text?.toString().orEmpty()
            if (id != null || text.isNotBlank()) println("  ".repeat(depth) + "${v.javaClass.simpleName}${id?.let { "#$it" } ?: ""} $text".trimEnd())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(activity.window.decorView, 0)
        org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
    }
}
