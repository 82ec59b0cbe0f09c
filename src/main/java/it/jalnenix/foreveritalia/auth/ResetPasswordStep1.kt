/*
 * First step of a password reset. The user enters a username and uses the FancySwitch to choose
 * whether the code goes by email or by phone. ServerApi.initiateReset is then called with both
 * values. On success, ResetPasswordStep2 opens with the username as an extra; on failure, the
 * message appears in a Snackbar over the top-level layout.
 */
package it.jalnenix.foreveritalia.auth

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.snackbar.Snackbar
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.ngallazzi.fancyswitch.FancyState
import it.ngallazzi.fancyswitch.FancySwitch
import org.json.JSONObject

class ResetPasswordStep1 : AppCompatActivity() {
    /**
     * Delivery channel passed to initiateReset. It defaults to "Email", the same value the
     * switch's OFF state sets, and only the listener below changes it.
     */
    var tipo = "Email"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password_step1)
        val api = ServerApi(this)

        findViewById<Button>(R.id.btAvanti).setOnClickListener {
            api.initiateReset(
                findViewById<EditText>(R.id.txtUsername).text.toString(),
                tipo,
                object : ApiCallComplete {
                    override fun onSuccess(data: JSONObject) {
                        val intent = Intent(this@ResetPasswordStep1, ResetPasswordStep2::class.java)
                        // The username is read again when the call succeeds, not taken from the
                        // request. Step2 needs this extra. This screen is not finished, so Back
                        // from Step2 returns here.
                        intent.putExtra("username", findViewById<EditText>(R.id.txtUsername).text.toString())
                        startActivity(intent)
                    }

                    override fun onFailure(message: String) {
                        Snackbar.make(findViewById<ConstraintLayout>(R.id.toplevel), message, Snackbar.LENGTH_LONG).show()
                    }
                })
        }

        findViewById<FancySwitch>(R.id.fancySwitch).setSwitchStateChangedListener(object : FancySwitch.StateChangedListener {
            override fun onChanged(newState: FancyState) {
                // OFF maps to "Email"; any other state maps to "Cellulare".
                if (newState.id == FancyState.State.OFF) {
                    tipo = "Email"
                } else {
                    tipo = "Cellulare"
                }
            }
        })
    }
}
