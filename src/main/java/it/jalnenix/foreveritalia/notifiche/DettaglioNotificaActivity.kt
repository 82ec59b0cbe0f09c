/*
 * Shows the title and message of a Notifica passed as the "notifica" parcelable extra. On opening,
 * it reports the notification as read to the server, sending the FCM token from shared
 * preferences. Both callbacks are empty, so the screen looks the same whether the report succeeds
 * or fails.
 */
package it.jalnenix.foreveritalia.notifiche

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Notifica
import org.json.JSONObject

class DettaglioNotificaActivity : AppCompatActivity() {
    var notifica: Notifica? = null
    var sapi: ServerApi? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dettaglio_notifica)
        sapi = ServerApi(this)
        notifica = intent.getParcelableExtra("notifica")
        // Returns an empty string when FCMService has not yet stored any token.
        val fbtoken = FCMService.getToken(this)
        if (sapi != null) {
            sapi!!.NotifyNotificaLetta(object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {}
                override fun onFailure(message: String) {}
            }, fbtoken, notifica!!)
        }
        var txtTitolo = findViewById<TextView>(R.id.txtTitoloNotifica)
        // A null notifica leaves both fields as empty strings.
        txtTitolo.text = if (notifica!= null) notifica!!.titolo else ""
        var txtMsg = findViewById<TextView>(R.id.txtMsgNotifica)
        txtMsg.text = if (notifica!= null) notifica!!.messaggio else ""
        findViewById<ForeverToolBar>(R.id.toolbarForever).setTitle("Dettaglio notifica")
        findViewById<ForeverToolBar>(R.id.toolbarForever).setNavigationOnClickListener(View.OnClickListener { onBackPressed() })
    }
}
