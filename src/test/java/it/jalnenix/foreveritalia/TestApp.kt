package it.jalnenix.foreveritalia

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.AuthInfo
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.tasks.TurboAsyncTask
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Shared by the tests and the start command: the backend stand-in, waiting for the app, logging in, reading a screen. */
object TestApp {
    /** The backend stand-in (started once per JVM), back at its seed. */
    fun backend(): StubServer = StubServer.start().also { it.reset() }

    /** Runs the main looper until the app's network tasks have ended and nothing is left to run. */
    fun settle(timeoutMs: Long = 20000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + timeoutMs
        var quiet = 0
        while (quiet < 3 && System.currentTimeMillis() < end) {
            looper.idle()
            val busy = Thread.getAllStackTraces().keys.any {
                it.isAlive && (it is TurboAsyncTask<*, *, *> || (it.state == Thread.State.RUNNABLE && it.name.let { n -> n.startsWith("AsyncTask") || n.startsWith("pool-") }))
            }
            quiet = if (busy || !looper.isIdle) 0 else quiet + 1
            Thread.sleep(30)
        }
        looper.idle()
    }

    /**
     * Logs in through ServerApi.doLogin as LoginActivity does; returns the failure message, or null.
     * The session is set up first, as LoginActivity's start leaves it, so that no token refresh runs.
     */
    fun login(username: String, password: String): String? {
        if (authInfo == null) authInfo = AuthInfo()
        var failure: String? = null
        ServerApi(RuntimeEnvironment.getApplication()).doLogin(username, password, object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {}
            override fun onFailure(message: String) { failure = message }
        })
        settle()
        return failure
    }

    /** The texts of the visible views of an activity's window, in layout order. */
    fun screenTexts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}
