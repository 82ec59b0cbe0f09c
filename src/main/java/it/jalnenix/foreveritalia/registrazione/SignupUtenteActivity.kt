/*
 * Collects a user-registration form into one SignupDataUtente held in `sd` and sends it through
 * ServerApi. Picker and autocomplete listeners fill some fields of `sd` as the user chooses them:
 * birth date, province and nation codes, sponsor code and the signature image. The signup button
 * copies the remaining text fields just before the call. The type selector shows or hides the
 * company fields through setTipo. On success the activity finishes; on failure the button is
 * re-enabled and the server message is shown in a snackbar.
 */
package it.jalnenix.foreveritalia.registrazione

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.snackbar.Snackbar
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog

import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.KeyValueAdapter
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.jalnenix.foreveritalia.servercomm.models.SignupDataUtente

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.LinkedList

import org.json.JSONObject

class SignupUtenteActivity : AppCompatActivity() {

    /**
     * Shared by every listener below. Values set from picker callbacks persist across submit
     * attempts, while each signup click overwrites the text-backed fields.
     */
    var sd = SignupDataUtente()

    /**
     * Receives the result of the picker started by btScegliFirma. On RESULT_OK it previews the
     * image and stores it in sd.firma_digitale as Base64 text. Any result code other than
     * RESULT_OK or ImagePicker.RESULT_ERROR is reported as cancelled.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK ->{
                val uri = data?.data
                findViewById<ImageView>(R.id.imgFirma).setImageURI(uri)
                // The `!!` throws a NullPointerException here when the picker returns no file, so
                // decoding is not reached in that case.
                ImagePicker.getFile(data)!!
                var bmVImage = BitmapFactory.decodeFile(ImagePicker.getFilePath(data))
                val stream = ByteArrayOutputStream()
                // PNG is lossless, so the quality argument has no effect. The picked file is
                // re-encoded as PNG whatever its original format.
                bmVImage.compress(Bitmap.CompressFormat.PNG, 100, stream)
                val byteArray = stream.toByteArray()

                // Base64.DEFAULT wraps its output with line breaks, so the stored string can
                // contain newlines.
                val base64 = Base64.encode(byteArray, Base64.DEFAULT)
                sd.firma_digitale = String(base64, Charset.defaultCharset())
            }
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Only these three exact labels change anything; any other string leaves visibility as it was.
     * GONE removes the company fields from the layout entirely rather than leaving blank space.
     */
    fun setTipo(tipo: String){

        if(tipo == "Ditta individuale") {
            findViewById<EditText>(R.id.txtPIVA).visibility = View.VISIBLE
            findViewById<EditText>(R.id.txtRagSoc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtdatiaz).visibility = View.VISIBLE
        }
        if(tipo == "Privato") {
            findViewById<EditText>(R.id.txtPIVA).visibility = View.GONE
            findViewById<EditText>(R.id.txtRagSoc).visibility = View.GONE
            findViewById<TextView>(R.id.txtdatiaz).visibility = View.GONE
        }

        if(tipo == "Azienda") {
            findViewById<EditText>(R.id.txtPIVA).visibility = View.VISIBLE
            findViewById<EditText>(R.id.txtRagSoc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtdatiaz).visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup_utente)

        // Created once and captured by the signup click listener below.
        val api = ServerApi(this)

        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.tipologie_array,
            android.R.layout.simple_spinner_item
        )

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = findViewById<AutoCompleteTextView>(R.id.tipoutente)
        spinner.setAdapter(adapter)

        findViewById<ForeverToolBar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<ForeverToolBar>(R.id.toolbar).title = "Registrazione IDV"
        findViewById<AutoCompleteTextView>(R.id.tipoutente).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // getItem can return null. In that case sd.tipo keeps its previous value,
                    // while setTipo still receives the string "null" and changes nothing.
                    adapter.getItem(position)?.let {
                        sd.tipo = it.toString()
                    }

                    setTipo((adapter.getItem(position)).toString())
                }
            }
        // AutoCompleteTextView reports dropdown choices as item clicks, so each click is forwarded
        // to the selection listener above. Choosing a type therefore both stores sd.tipo and
        // updates field visibility.
        findViewById<AutoCompleteTextView>(R.id.tipoutente).setOnItemClickListener { p, v, i, id -> spinner.onItemSelectedListener.onItemSelected(p, v, i, id) }

        val sesso_adapter = ArrayAdapter.createFromResource(
            this,
            R.array.sesso_array,
            android.R.layout.simple_spinner_item
        )

        sesso_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val sessospinner = findViewById<AutoCompleteTextView>(R.id.sessoutente)
        sessospinner.setAdapter(sesso_adapter)

        findViewById<EditText>(R.id.txtDate).setOnClickListener {
            // The month passed in is zero-based, as the `+ 1` shows, so the dialog opens on 4
            // December 2000. Picking that day yields "2000-12-4", with no zero padding.
            DatePickerFragmentDialog.newInstance({ dialog, year, month, day ->
                findViewById<EditText>(R.id.txtDate).setText("$year-${month + 1}-$day")
                sd.data = "$year-${month + 1}-$day"
            }, 2000, 11, 4).show(supportFragmentManager, "tag")
        }

        findViewById<EditText>(R.id.txtNome).requestFocus()

        // Selecting a suggestion stores only its provincia. The comune name itself is read from
        // the field's text at submit time, so typed text without a selection leaves the province
        // unchanged.
        findViewById<AutoCompleteTextView>(R.id.txtComune).setAdapter(AutocompleteCittaAdapter(this,
            LinkedList<KeyValueAdapter.KeyValue<String, CittaResult>>()
        ))
        findViewById<AutoCompleteTextView>(R.id.txtComune).setOnItemClickListener { _, _, i, _ ->
            val citta = findViewById<AutoCompleteTextView>(R.id.txtComune).adapter.getItem(i) as KeyValueAdapter.KeyValue<String, CittaResult>
            citta.value?.let {
                sd.provincia = it.provincia
            }
        }


        findViewById<AutoCompleteTextView>(R.id.txtResComune).setAdapter(AutocompleteCittaAdapter(this,
            LinkedList<KeyValueAdapter.KeyValue<String, CittaResult>>()
        ))
        findViewById<AutoCompleteTextView>(R.id.txtResComune).setOnItemClickListener { _, _, i, _ ->
            val citta = findViewById<AutoCompleteTextView>(R.id.txtResComune).adapter.getItem(i) as KeyValueAdapter.KeyValue<String, CittaResult>
            citta.value?.let {
                sd.residenza_Provincia = it.provincia
            }
        }

        // The sponsor's "Codice" entry is stored through toString. When the user is a logged-in
        // utente, the submit handler replaces it with that user's id.
        findViewById<AutoCompleteTextView>(R.id.txtSponsor).setAdapter(AutocompleteSponsorAdapter(this,
            LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>()))
        findViewById<AutoCompleteTextView>(R.id.txtSponsor).setOnItemClickListener { _, _, i, _ ->
            val sponsor = findViewById<AutoCompleteTextView>(R.id.txtSponsor).adapter.getItem(i) as KeyValueAdapter.KeyValue<String, JSONObject>
            sponsor.value?.let {
                sd.codice_sponsor = it["Codice"].toString()
            }
        }

        // For a logged-in utente the sponsor and password inputs are hidden. At submit the sponsor
        // becomes that user's own id and the signup is flagged as delegated.
        if(authInfo?.isUtente() == true) {
            findViewById<AutoCompleteTextView>(R.id.txtSponsor).visibility = View.GONE
            findViewById<EditText>(R.id.txtPassword).visibility = View.GONE
        }

        // Birth and residence nation each store the chosen entry's "Codice_nazione", not the
        // displayed text.
        findViewById<AutoCompleteTextView>(R.id.txtNazione).setAdapter(AutocompleteNazioniAdapter(this,
            LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>()))
        findViewById<AutoCompleteTextView>(R.id.txtNazione).setOnItemClickListener { _, _, i, _ ->
            val nazione = findViewById<AutoCompleteTextView>(R.id.txtNazione).adapter.getItem(i) as KeyValueAdapter.KeyValue<String, JSONObject>
            nazione.value?.let {
                sd.nazione = it["Codice_nazione"].toString()
            }
        }
        findViewById<AutoCompleteTextView>(R.id.txtResNazione).setAdapter(AutocompleteNazioniAdapter(this,
            LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>()))
        findViewById<AutoCompleteTextView>(R.id.txtResNazione).setOnItemClickListener { _, _, i, _ ->
            val nazione = findViewById<AutoCompleteTextView>(R.id.txtResNazione).adapter.getItem(i) as KeyValueAdapter.KeyValue<String, JSONObject>
            nazione.value?.let {
                sd.residenza_Nazione = it["Codice_nazione"].toString()
            }
        }

        // This is the value before any selection. The submit handler still replaces it with the
        // sessoutente text.
        sd.sesso = "M"
        findViewById<AutoCompleteTextView>(R.id.sessoutente).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    sd.sesso = sesso_adapter.getItem(position).toString()
                }
            }

        // The picked image comes back through onActivityResult. Cropping to a 1:0.5 aspect and a
        // cap of 500 x 250 keep the signature image small before it is Base64-encoded.
        findViewById<Button>(R.id.btScegliFirma).setOnClickListener {
            ImagePicker.with(this)
                .crop(1f,0.5f)	    			//Crop image to a 2:1 ratio
                .compress(128)				//Compress the final image
                .maxResultSize(500, 250)		//Final image resolution will be at most 500 x 250
                .start()
        }

        if(authInfo?.isUtente() == true) {
            findViewById<AutoCompleteTextView>(R.id.txtSponsor).visibility = View.GONE
            findViewById<EditText>(R.id.txtPassword).visibility = View.GONE
        }


        findViewById<Button>(R.id.btSignup).setOnClickListener {
            // Disabled to block repeat submissions while the request is in flight; only onFailure
            // turns it back on.
            it.isEnabled=false
            sd.nome = findViewById<EditText>(R.id.txtNome).text.toString()
            sd.cognome = findViewById<EditText>(R.id.txtCognome).text.toString()
            sd.accettazione = findViewById<CheckBox>(R.id.chkAccettazione).isChecked()
            sd.accettazione2 = findViewById<CheckBox>(R.id.chkAccettazione1).isChecked()
            sd.cf = findViewById<EditText>(R.id.txtCodiceFiscale).text.toString()
            sd.contatti_Cellulare = findViewById<EditText>(R.id.txtCellulare).text.toString()
            sd.email = findViewById<EditText>(R.id.txtEmail).text.toString()
            sd.password = findViewById<EditText>(R.id.txtPassword).text.toString()
            sd.residenza_Indirizzo = findViewById<EditText>(R.id.txtResIndirizzo).text.toString()
            // Overwrites the value set by the type selection listener with whatever text the field
            // currently shows.
            sd.tipo = findViewById<AutoCompleteTextView>(R.id.tipoutente).text.toString()
            sd.residenza_Comune = findViewById<AutoCompleteTextView>(R.id.txtResComune).text.toString()
            sd.residenza_Numero_civico = findViewById<EditText>(R.id.txtResNumeroCivico).text.toString()
            sd.residenza_CAP = findViewById<EditText>(R.id.txtResCAP).text.toString()
            sd.comune = findViewById<AutoCompleteTextView>(R.id.txtComune).text.toString()
            sd.piva = findViewById<EditText>(R.id.txtPIVA).text.toString()
            sd.ragione_sociale = findViewById<EditText>(R.id.txtRagSoc).text.toString()
            // Overwrites the value from the sex selection listener with the field's current text.
            sd.sesso = findViewById<AutoCompleteTextView>(R.id.sessoutente).text.toString()

            if(authInfo?.isUtente() == true) {
                sd.delega_iscritto_da = true
                // Throws if the auth info has no idutente, before any request is sent.
                sd.codice_sponsor = authInfo!!.idutente!!
            }

            // One `sd` object is reused on every attempt, so a retry resends the earlier picker
            // values together with freshly read text.
            api.SignupUtenteUnregistered(sd, object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    // Closes the form on success; nothing from the response is used.
                    finish()
                }

                override fun onFailure(message: String) {
                    it.isEnabled=true
                    // Replaces server `<br>` tags, matched case-insensitively, with newlines for
                    // plain-text display.
                    var mess = message.replace("<br>","\n", true)
                    val snackbar =
                        Snackbar.make(findViewById<ConstraintLayout>(R.id.toplevel3), mess, Snackbar.LENGTH_LONG)
                    val sbView = snackbar.view
                    val textView: TextView = sbView.findViewById(R.id.snackbar_text)
                    // Allows multi-line server messages to show up to 20 lines.
                    textView.setMaxLines(20)
                    snackbar.show()
                }
            })
        }

        // Sets only the initial visibility, hiding the company fields. sd.tipo stays untouched
        // until a selection or a submit.
        setTipo("Privato")
    }

}
