/*
 * Shows the order-completed screen and sends the user back to a fresh home screen, from both its
 * button and the system back key.
 */
package it.jalnenix.foreveritalia.flussoordine.ordinecompletato

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.home.HomeActivity
import org.jetbrains.anko.sdk25.coroutines.onClick

class OrdineCompletatoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ordine_completato)
        val button = findViewById<Button>(R.id.button5)
        button.onClick {
            onBackPressed()
        }
    }
    override fun onBackPressed() {
        finish()

        val intent = Intent(this, HomeActivity::class.java)
        // Clearing the task drops every activity left in it, so home starts a new task and back
        // does not return to earlier screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
