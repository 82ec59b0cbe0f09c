/*
 * Shows the flip chart welcome layout; its skip button just finishes the activity, returning to
 * the screen that started it.
 */
package it.jalnenix.foreveritalia.flipchart

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import it.jalnenix.foreveritalia.R

class FlipchartWelcomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flipchart_welcome)
        findViewById<Button>(R.id.btSkip).setOnClickListener{finish()}
    }
}
