/*
 * Edits or creates a shipping address on one screen. onCreate picks the mode from the
 * "idindirizzo" extra: a positive id loads the address from the server, and any other value starts
 * a blank IndirizzoSpedizione. Either way, updateGUI then copies the model into the form. On save,
 * saveData copies the form back into the same object and that object is sent to the server. The ID
 * from the server's reply goes back to the caller as the activity result. The city autocomplete
 * writes its province straight onto the model.
 */
package it.jalnenix.foreveritalia.flussoordine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import it.jalnenix.foreveritalia.KeyValueAdapter
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.registrazione.AutocompleteCittaAdapter
import it.jalnenix.foreveritalia.registrazione.CittaResult
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.IndirizzoSpedizione

import java.util.LinkedList

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class ModificaIndirizzoSpedizione : AppCompatActivity() {
    /**
     * Model shared by the form and the server calls. It is null only while an existing address is
     * still loading, and it is replaced by the server's copy after a successful load or save.
     */
    var indirizzoSpedizione: IndirizzoSpedizione? = null
    private var sapi: ServerApi? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modifica_indirizzo_spedizione)
        title = "Indirizzo Spedizione"

        // A missing extra yields -1, so the add path below handles any id of 0 or less.
        val idIndirizzo: Int = intent.getIntExtra("idindirizzo", -1)
        sapi = ServerApi(this)

        val imageButton: ImageButton = findViewById(R.id.imageButton3)
        imageButton.onClick { onBackPressed() }

        val txtTitolo: TextView = findViewById(R.id.txtTitolo)
        txtTitolo.text = "Dati di spedizione"

        // CASO MODIFICA
        if (idIndirizzo > 0) {
            // The form is filled only from onSuccess. Until the reply arrives, the fields keep the
            // values the layout gives them.
            sapi?.getIndirizzoSpedizione(object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    indirizzoSpedizione = IndirizzoSpedizione.fromJSON(data)
                    updateGUI()
                }

                // A failed load closes the screen, so the user never edits an address that was not
                // fetched.
                override fun onFailure(message: String) {
                    Toast.makeText(this@ModificaIndirizzoSpedizione, message, Toast.LENGTH_LONG).show()
                    finish()
                }
            }, idIndirizzo.toString())
        }
        // CASO AGGIUNTA
        else {
            indirizzoSpedizione = IndirizzoSpedizione()
            updateGUI()
        }

        // PULSANTE SALVA DATI
        val buttonSave: Button = findViewById(R.id.buttonSave)
        buttonSave.onClick {
            // In edit mode there is nothing to save until the address has loaded.
            if (indirizzoSpedizione == null) return@onClick
            // This must run before the request. It copies the current field values into
            // indirizzoSpedizione, which is the object passed as the request body.
            saveData()
            sapi?.salvaIndirizzoSpe(object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    Log.e("IND", data.toString())
                    // The model is replaced by the reply so that the ID handed back comes from the
                    // server and not from the local object. For a new address, the local object
                    // was built with the default constructor.
                    indirizzoSpedizione = IndirizzoSpedizione.fromJSON(data)
                    val result: Intent = Intent()
                    result.putExtra("id", indirizzoSpedizione!!.ID)
                    setResult(Activity.RESULT_OK, result)
                    finish()
                }

                // On failure the screen stays open with the entered values, so the user can press
                // save again.
                override fun onFailure(message: String) {
                    Toast.makeText(this@ModificaIndirizzoSpedizione, message, Toast.LENGTH_LONG).show()
                }
            }, indirizzoSpedizione!!)
        }

        // AUTOCOMPLETE CITTA'
        val autoCompleteTextView: AutoCompleteTextView = findViewById(R.id.txtSpedComune)
        autoCompleteTextView.setAdapter(AutocompleteCittaAdapter(this, LinkedList()))
        // Only the chosen suggestion's province is taken here. The comune text itself is read from
        // the field later, in saveData.
        autoCompleteTextView.setOnItemClickListener { _, _, position, _ ->
            val kv = autoCompleteTextView.adapter.getItem(position) as KeyValueAdapter.KeyValue<String, CittaResult>
            val citta: CittaResult? = kv.value

            // A null value leaves the model untouched, so provincia keeps its previous value, for
            // example the one loaded in edit mode.
            if (citta != null) {
                indirizzoSpedizione?.provincia = citta.provincia
                indirizzoSpedizione?.ID_nazione = 0
            }
        }
    }

    private fun updateGUI() {
        // Guards calls made before a model exists. Once past it, every read below uses !! on the
        // same non-null value.
        if (indirizzoSpedizione == null) return

        val txtNome: EditText = findViewById(R.id.txtNome)
        txtNome.setText(indirizzoSpedizione!!.nome)

        val txtCognome: EditText = findViewById(R.id.txtCognome)
        txtCognome.setText(indirizzoSpedizione!!.cognome)

        val txtCellulare: EditText = findViewById(R.id.txtCellulare)
        txtCellulare.setText(indirizzoSpedizione!!.cellulare)

        val txtEmail: EditText = findViewById(R.id.txtEmail)
        txtEmail.setText(indirizzoSpedizione!!.email)

        val txtCap: EditText = findViewById(R.id.txtSpedCAP)
        txtCap.setText(indirizzoSpedizione!!.CAP)

        val txtComune: AutoCompleteTextView = findViewById(R.id.txtSpedComune)
        txtComune.setText(indirizzoSpedizione!!.comune)

        val txtIndirizzo: EditText = findViewById(R.id.txtSpedIndirizzo)
        txtIndirizzo.setText(indirizzoSpedizione!!.indirizzo)

        val txtCivico: EditText = findViewById(R.id.txtSpedNumeroCivico)
        txtCivico.setText(indirizzoSpedizione!!.numero_civico)

        val switchPredefinito: Switch = findViewById(R.id.swPredefinito)
        switchPredefinito.isChecked = indirizzoSpedizione!!.predefinito
    }

    /**
     * Copies every form field into the model, sets ID_nazione to 0 and sets predefinito from the
     * switch. provincia is not read from the form, so it changes only through the city selection.
     * Each assignment uses ?., so nothing happens while the model is null.
     */
    private fun saveData() {
        indirizzoSpedizione?.nome = (findViewById<EditText>(R.id.txtNome)).text.toString()
        indirizzoSpedizione?.cognome = (findViewById<EditText>(R.id.txtCognome)).text.toString()
        indirizzoSpedizione?.cellulare = (findViewById<EditText>(R.id.txtCellulare)).text.toString()
        indirizzoSpedizione?.email = (findViewById<EditText>(R.id.txtEmail)).text.toString()
        indirizzoSpedizione?.CAP = (findViewById<EditText>(R.id.txtSpedCAP)).text.toString()
        indirizzoSpedizione?.comune = (findViewById<AutoCompleteTextView>(R.id.txtSpedComune)).text.toString()
        indirizzoSpedizione?.indirizzo = (findViewById<EditText>(R.id.txtSpedIndirizzo)).text.toString()
        indirizzoSpedizione?.numero_civico = (findViewById<EditText>(R.id.txtSpedNumeroCivico)).text.toString()
        indirizzoSpedizione?.ID_nazione = 0
        indirizzoSpedizione?.predefinito = (findViewById<Switch>(R.id.swPredefinito)).isChecked
    }
}
