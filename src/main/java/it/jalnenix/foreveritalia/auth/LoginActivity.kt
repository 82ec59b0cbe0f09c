/*
 * Entry screen for authentication. Its controls open the tour, signup and password-reset screens,
 * and it logs in through ServerApi. If ServerApi already holds valid stored credentials, it goes
 * straight to HomeActivity. Otherwise a tap on the login button sends the username and password to
 * doLogin. The ApiCallComplete callback then either opens HomeActivity and closes this screen, or
 * shows the failure message as a Toast.
 */
package it.jalnenix.foreveritalia.auth

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.flipchart.FlipchartWelcomeActivity
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.registrazione.SignupScegli
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<TextView>(R.id.txtTour).setOnClickListener {
            startActivity(Intent(this@LoginActivity, FlipchartWelcomeActivity::class.java))
        }

        val api = ServerApi(this)
        // Auto-login check, done before the form is wired. Finishing here takes the login screen
        // off the back stack, so Back from Home does not return to it.
        if (api.storedCredentials.isValid)
        {
            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
            finish()
        }

        val txtUsername = findViewById<TextView>(R.id.txtUsername)
        val txtPassword = findViewById<TextView>(R.id.txtPassword)

        findViewById<Button>(R.id.txtSignup).setOnClickListener {
            startActivity(Intent(this@LoginActivity, SignupScegli::class.java))
        }

        findViewById<Button>(R.id.btLogin).setOnClickListener {
            api.doLogin(txtUsername.text.toString(), txtPassword.text.toString(), object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                    // If a HomeActivity already sits in the task, CLEAR_TOP removes the activities
                    // above it instead of stacking another one on top.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@LoginActivity, message, Toast.LENGTH_LONG).show()
                }
            })
        }

        findViewById<TextView>(R.id.txtForgotPass).setOnClickListener {
            val intent = Intent(this@LoginActivity, ResetPasswordStep1::class.java)
            startActivity(intent)
        }
    }
}
