/*
 * Shows the cart screen for one Diretto: onCreate inflates the layout, obtains the Diretto, shows
 * its nominativo as the toolbar subtitle and makes the navigation arrow act as back.
 */
package it.jalnenix.foreveritalia.contoTerzi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import kotlinx.android.synthetic.main.activity_carrello.*

class CarrelloActivity : AppCompatActivity() {

    lateinit var  d: Diretto
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carrello)

        // The !! makes onCreate throw if no Diretto comes back, so d is always set before the
        // toolbar reads it.
        d = getDirettoContoTerzi(this)!!

        toolbar.setTitle("")
        toolbar.setSubtitle(d.nominativo)

        val upArrow = resources.getDrawable(R.drawable.ic_action_left_arrow3x)
        toolbar.navigationIcon = upArrow

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

}
