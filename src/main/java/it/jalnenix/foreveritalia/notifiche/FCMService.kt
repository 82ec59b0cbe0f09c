/*
 * Handles Firebase Cloud Messaging callbacks. Each new registration token is saved to the default
 * shared preferences under "fbtoken", and the companion getToken reads it back for other screens.
 * Every incoming message is logged and enqueues one MyWorker run through WorkManager. Of the
 * notification payload, only the body is logged. sendNotification builds a notification on
 * "fcm_default_channel" that opens ImpostazioniActivity.
 */
package it.jalnenix.foreveritalia.notifiche

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import it.jalnenix.foreveritalia.ImpostazioniActivity
import it.jalnenix.foreveritalia.R

class FCMService : FirebaseMessagingService() {
    /**
     * Firebase calls this whenever the token is issued or rotated. The value is only stored
     * locally here, not sent anywhere.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        sendRegistrationToServer(token)
    }

    private fun scheduleJob() {
        val work: OneTimeWorkRequest = OneTimeWorkRequest.Builder(MyWorker::class.java).build()
        // A one-time request runs once and is not rescheduled after it completes.
        WorkManager.getInstance().beginWith(work).enqueue()
    }

    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * Stores the token in the default shared preferences under "fbtoken".
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = preferences.edit()
        editor.putString("fbtoken", token)
        // apply writes to disk in the background. The in-memory value that getToken reads is
        // updated at once.
        editor.apply()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        Log.d(TAG, "Message data payload: " + remoteMessage.data)
        // A job is enqueued for every message, whether it carries data, a notification or both.
        scheduleJob()

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: " + it.body)
        }
    }

    private fun sendNotification(messageBody: String) {
        val intent = Intent(this, ImpostazioniActivity::class.java)
        // CLEAR_TOP reuses an existing ImpostazioniActivity, closing the activities above it
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets the pending intent be sent only once.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val channelId = "fcm_default_channel"
        val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_action_home)
            .setContentTitle("TEST")
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        val notificationManager: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel: NotificationChannel = NotificationChannel(
                channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 0 makes each new notification replace the one before it instead of adding
        // another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    companion object {
        fun getToken(c: Context): String {
            val sp = PreferenceManager.getDefaultSharedPreferences(c)
            // getString returns the "" default when no token has been saved yet, so callers get an
            // empty string rather than null.
            return sp.getString("fbtoken", "")!!
        }

        private const val TAG = "MyFirebaseMsgService"
    }
}
