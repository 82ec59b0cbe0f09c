package it.jalnenix.foreveritalia.contenuti

import android.os.Looper
import android.view.View
import androidx.navigation.findNavController
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.home.HomeActivity
import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper until cond gives a value (answers arrive from the app's background tasks). */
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

/** Opens a section of HomeActivity and leaves it for home at once, before any answer can arrive, then settles. */
fun openAndLeave(home: HomeActivity, section: Int) {
    val nav = home.findNavController(R.id.nav_host_fragment)
    val fragments = home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
    nav.navigate(section)
    fragments.executePendingTransactions() // the section's screen is up and has asked for its data
    nav.navigate(R.id.switchHome)
    fragments.executePendingTransactions()
    TestApp.settle()
}

/** Logs in against the stand-in as LoginActivity does and opens HomeActivity, as a successful login does. */
fun loginHome(user: String, pass: String): ActivityController<HomeActivity> {
    TestApp.backend()
    assertNull(TestApp.login(user, pass))
    return Robolectric.buildActivity(HomeActivity::class.java).setup().also {
        TestApp.settle()
        while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) { } // only this test's starts are read
    }
}
