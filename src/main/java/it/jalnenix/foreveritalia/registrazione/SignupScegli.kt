/*
 * Shows the registration-type choice screen. Three buttons each open a separate signup activity
 * for client, premium client or user. The methods button1, button2 and button3 each build a fresh
 * informational dialog describing one registration type. All three dialogs share one OK handler
 * that does nothing, so OK only closes the dialog.
 */
package it.jalnenix.foreveritalia.registrazione

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import it.jalnenix.foreveritalia.R

class SignupScegli: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView (R.layout.activity_signup_scegli)

        val btnCliente = findViewById<Button>(R.id.btnCliente)
        // The listener starts the activity without calling finish(), so this screen stays on the
        // back stack and Back returns here.
        btnCliente.setOnClickListener {
            val i = Intent(this, SignupClienteActivity::class.java)

            // aprire una NUOVA schermata dell'applicazione
            startActivity(i)
        }
        // Same pattern as the client button, but the explicit Intent targets the premium signup
        // activity.
        val btnClientePremium = findViewById<Button>(R.id.btnClientePremium)
        btnClientePremium.setOnClickListener {
            val i = Intent(this, SignupPremiumActivity::class.java)

            // aprire una NUOVA schermata dell'applicazione
            startActivity(i)
        }
        // Same pattern again, targeting the user signup activity.
        val btnUtente = findViewById<Button>(R.id.btnUtente)
        btnUtente.setOnClickListener {
            val i = Intent(this, SignupUtenteActivity::class.java)

            // aprire una NUOVA schermata dell'applicazione
            startActivity(i)
        }

    }

    /**
     * Creates a new AlertDialog.Builder on every call, so no dialog state is kept between taps;
     * the View parameter is not read.
     */
    fun button1(view: View) {
        val builder =
            AlertDialog.Builder(this)
        builder.setTitle("Registrazione come Cliente")
        builder.setMessage("Ogni persona che acquista i prodotti Forever per utilizzo personale al prezzo di listino, sottoscrivendo un ordine inviato a FLP, è un cliente al dettaglio, identificato in Italia come 'Cliente Club'. Un Cliente Club è libero di scegliere il proprio Sponsor ad ogni ordine d’acquisto.")
        builder.setPositiveButton("OK", positiveButtonClick)
        builder.show()
    }
    /**
     * Shared by all three dialogs; its empty body leaves dismissal to the dialog's own default
     * behaviour when a button is pressed.
     */
    val positiveButtonClick = { dialog: DialogInterface, which: Int ->
        // Do nothing.
    }

    /**
     * Same structure as button1, differing only in the title and message text.
     */
    fun button2(view: View) {
        val builder =
            AlertDialog.Builder(this)
        builder.setTitle("Registrazione come Cliente Premium")
        builder.setMessage("Ogni persona che acquista i prodotti Forever per utilizzo personale, sottoscrivendo un primo ordine inviato a FLP che sia pari o superiore a 1 CC, è un cliente al dettaglio identificato in Italia come 'Cliente Premium'. Un Cliente Premium ha la facoltà di cambiare Sponsor dopo sei mesi dal primo ordine." )
        builder.setPositiveButton(
            "OK",
            positiveButtonClick
        )
        builder.show()
    }
    /**
     * Same structure again, using the Promoter title and message.
     */
    fun button3(view: View) {
        val builder =
            AlertDialog.Builder(this)
        builder.setTitle("Registrazione come Promoter")
        builder.setMessage("Registrati e inizia da subito la tua attività indipendente! Il 'Promoter' prima di intraprendere la propria attività di promozione sottoscrive la Scheda di Adesione e acquista un Kit informativo sull'attività e sui prodotti, indispensabile quale strumento di lavoro." )
        builder.setPositiveButton(
            "OK",
            positiveButtonClick
        )
        builder.show()
    }
}
