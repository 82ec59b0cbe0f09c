/*
 * Lets a signed-in user change their password. The toolbar's back arrow and the home menu item
 * leave the screen. The button sends two field values to ServerApi.changePassword. An
 * ApiCallComplete callback then closes the activity on success, or shows the server's message as a
 * long Toast on failure.
 */
package it.jalnenix.foreveritalia.auth

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import org.json.JSONObject

class ChangePasswordActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        val tb: ForeverToolBar = findViewById(R.id.toolbar)
        tb.setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<ForeverToolBar>(R.id.toolbar).title = "Modifica password"

        val api = ServerApi(this)

        // The fields are read when the button is tapped, so each tap sends whatever is typed at
        // that moment. Nothing is checked locally before the call.
        findViewById<Button>(R.id.btCambiaPassword).setOnClickListener {
            api.changePassword(
                findViewById<EditText>(R.id.txtVecchiaPassword).text.toString(),
                findViewById<EditText>(R.id.txtNuovaPassword2).text.toString(),
                object : ApiCallComplete {
                    override fun onSuccess(data: JSONObject) {
                        finish()
                    }

                    override fun onFailure(message: String) {
                        Toast.makeText(this@ChangePasswordActivity, message, Toast.LENGTH_LONG).show()
                    }
                })
        }
    }

    /**
     * Returns true for every item, so any selection counts as handled, but only the home item
     * closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }
}
