package it.jalnenix.foreveritalia.contenuti

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.auth.LoginActivity
import it.jalnenix.foreveritalia.home.HomeActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer

/** Runs the main looper until cond holds (network answers arrive from background threads). */
fun <T> waitFor(timeoutMs: Long = 15000, cond: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        val v = try { cond() } catch (e: RuntimeException) { null }
        if (v != null && v != false) return v
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(20)
    }
}

/** Measures and lays a view out at a phone's size, so lists create their rows. */
fun layout(v: View) {
    v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    v.layout(0, 0, 1080, 1920)
}

/** Logs in through LoginActivity's form against the stand-in and starts the HomeActivity it opens. */
fun loginHome(user: String, pass: String): ActivityController<HomeActivity> {
    StubServer.start().reset()
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<TextView>(R.id.txtUsername).text = user
    login.findViewById<TextView>(R.id.txtPassword).text = pass
    login.findViewById<Button>(R.id.btLogin).performClick()
    val intent = waitFor { shadowOf(login).nextStartedActivity }
    return Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
}
