/*
 * Shows a confirmation screen whose single button closes it, returning to the activity beneath it
 * in the back stack.
 */
package it.jalnenix.foreveritalia.registrazione

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import it.jalnenix.foreveritalia.R

class Successo : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_successo)

        findViewById<Button>(R.id.button).setOnClickListener {
            finish()
        }

    }
}
