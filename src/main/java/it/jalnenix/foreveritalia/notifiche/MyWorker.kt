/*
 * A WorkManager worker that FCMService enqueues once for each received message. It only writes a
 * log line and returns success, so WorkManager never retries it.
 */
package it.jalnenix.foreveritalia.notifiche

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class MyWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    override fun doWork(): Result {
        Log.d(
            TAG,
            "Performing long running task in scheduled job"
        )
        return Result.success()
    }

    companion object {
        private const val TAG = "MyWorker"
    }
}
