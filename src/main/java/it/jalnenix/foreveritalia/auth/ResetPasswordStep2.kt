/*
 * Final step of a password reset. It takes the username passed by ResetPasswordStep1, and on tap
 * sends it with the typed code and new password to ServerApi.finalizeReset. Success opens
 * LoginActivity; failure shows the message as a long Toast.
 */
package it.jalnenix.foreveritalia.auth

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import org.json.JSONObject

class ResetPasswordStep2 : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password_step2)
        // The activity must be started with extras, as Step1 does; with none, !! throws here. A
        // missing "username" key becomes the string "null".
        val extras = intent.extras!!
        val username = extras["username"].toString()
        val api = ServerApi(this)

        findViewById<Button>(R.id.btFine).setOnClickListener {
            api.finalizeReset(
                username,
                findViewById<EditText>(R.id.txtCodice).text.toString(),
                findViewById<EditText>(R.id.txtNuovaPassword).text.toString(),
                object : ApiCallComplete {
                    override fun onFailure(message: String) {
                        Toast.makeText(this@ResetPasswordStep2, message, Toast.LENGTH_LONG).show()
                    }

                    override fun onSuccess(data: JSONObject) {
                        val intent = Intent(this@ResetPasswordStep2, LoginActivity::class.java)
                        startActivity(intent)
                    }
                })
        }
    }
}
