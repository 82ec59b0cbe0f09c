package it.jalnenix.foreveritalia.servercomm.tasks

import android.os.Handler
import android.os.Looper
import android.util.Log
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import java.io.IOException
import java.util.LinkedList
import java.util.concurrent.Semaphore
import org.json.JSONException
import org.json.JSONObject

abstract class TurboAsyncTask<P : Any?, A, R> : Thread() {
    ////// Inizio della parte relativa all'handling del refresh //////

    companion object RefreshHandler {
        /**
         * Shared by every subclass; read and written while holding refresh_lock.
         */
        var pending_refresh: Boolean = false
        val pending_after_refresh: LinkedList<Runnable> = LinkedList()
        // A semaphore, not a ReentrantLock: the refresh callback that releases it runs on another thread
        val refresh_lock: Semaphore = Semaphore(1)
    }

    private lateinit var inputs: Array<out P>

    ////// Fine della parte relativa all'handling del refresh //////

    private val mainHandler = Handler(Looper.getMainLooper())
    private var result: R? = null

    override fun run() {
        try {
            val o = doInBackground(*inputs)
            mainHandler.post { onPostExecute(o) }
            result = o
        } catch (e: RefreshRequiredException) {
            // Access denied! Refresh time.
            RefreshHandler.refresh_lock.acquire()
            if (!RefreshHandler.pending_refresh) {
                // Siamo i primi, facciamo il refresh

                if (inputs.isEmpty()) {
                    RefreshHandler.refresh_lock.release()
                    return
                }

                val firstparam = inputs[0]

                // The first parameter supplies inst for the refresh request.
                if (firstparam is AsyncTaskParcel) {

                    RefreshHandler.pending_refresh = true

                    val parcel = AsyncTaskParcel(object : ApiCallComplete {
                        override fun onSuccess(data: JSONObject) {
                            Log.i("REST", "Refresh completato")
                            // Retry the original call with the same parameters now that the token
                            // is refreshed.
                            val o = doInBackground(*inputs)
                            mainHandler.post { onPostExecute(o) }
                            result = o
                            RefreshHandler.pending_refresh = false
                            // The lock taken after the failed call stays held through the whole
                            // refresh; pending_refresh is cleared before release so the next
                            // holder starts from a clean state.
                            RefreshHandler.refresh_lock.release()
                            // Queued retries run on this callback's thread; push and pop both use
                            // the list head, so the last one queued runs first.
                            while (!RefreshHandler.pending_after_refresh.isEmpty()) {
                                RefreshHandler.pending_after_refresh.pop().run()
                            }
                        }

                        override fun onFailure(message: String) {
                            Log.e("preauth", message)
                            RefreshHandler.pending_refresh = false
                            RefreshHandler.refresh_lock.release()
                            // The call fails as it would with no reply: onPostExecute reports null
                            mainHandler.post { onPostExecute(null) }
                        }
                    }, firstparam.inst, emptyMap())
                    RefreshTokenTask().execute(parcel)
                } else {
                    // No parcel to refresh with: the call fails
                    RefreshHandler.refresh_lock.release()
                    mainHandler.post { onPostExecute(null) }
                }
            } else {
                // C'è già un processo di refresh, ci mettiamo in coda
                RefreshHandler.pending_after_refresh.push(Runnable {
                    val o = doInBackground(*inputs)
                    mainHandler.post { onPostExecute(o) }
                    result = o
                })
                RefreshHandler.refresh_lock.release()
            }
        } catch (e: IOException) {
            // A network or parse failure that the task leaves to us: onPostExecute reports null
            e.printStackTrace()
            mainHandler.post { onPostExecute(null) }
        } catch (e: JSONException) {
            e.printStackTrace()
            mainHandler.post { onPostExecute(null) }
        }
    }

    @Throws(RefreshRequiredException::class)
    protected abstract fun doInBackground(vararg inputs: P): R?

    protected abstract fun onPostExecute(res: R?)

    /**
     * Call once per instance: start() on an already started thread throws
     * IllegalThreadStateException.
     */
    fun execute(vararg inputs: P): Promise<P, A, R> {
        this.inputs = inputs
        start()
        return Promise(this)
    }

    class Promise<P : Any?, A, R : Any?>(var tat: TurboAsyncTask<P, A, R>) {
        // Null when doInBackground gave null or the call went on to a token refresh
        @Throws(InterruptedException::class)
        fun get(): R? {
            tat.join()
            return tat.result
        }
    }
}
