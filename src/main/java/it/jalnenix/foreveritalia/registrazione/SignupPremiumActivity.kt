/*
 * A sign-up form for a premium customer that builds one SignupDataUtente in sd and sends it
 * through ServerApi. Dropdown and autocomplete picks, the date picker and the signature picker
 * write into sd as they happen. Plain text fields are copied in only when the signup button is
 * pressed. The customer type decides whether the company fields show, through setTipo. When
 * getAuthInfo reports a logged-in utente, the sponsor and password fields are hidden and the
 * sponsor code comes from that user's id. On success the screen closes; on failure the button is
 * re-enabled and the server message is shown in a Snackbar.
 */
package it.jalnenix.foreveritalia.registrazione

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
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
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.snackbar.Snackbar
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog
import it.jalnenix.foreveritalia.ForeverToolBar
import it.jalnenix.foreveritalia.KeyValueAdapter
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.models.SignupDataUtente
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.LinkedList

class SignupPremiumActivity : AppCompatActivity() {
    /**
     * Shared state of the screen: every listener below writes into this one instance, and the
     * signup button sends it whole, so values set by earlier picks survive until submission unless
     * the button handler overwrites them.
     */
    var sd= SignupDataUtente()

    /**
     * Receives the result of the ImagePicker started by btScegliFirma; requestCode is not checked,
     * so any result delivered to this activity lands here. Any result code other than RESULT_OK
     * and ImagePicker.RESULT_ERROR, such as a cancelled pick, shows "Task Cancelled".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                val uri: Uri? = data?.data
                findViewById<ImageView>(R.id.imgFirma).setImageURI(uri)
                // The returned file is not kept; the !! only makes this branch throw when the
                // picker returned no file.
                ImagePicker.getFile(data)!!
                val byteArrayOutputStream = ByteArrayOutputStream()
                // The signature is read back from the picker's file path rather than from the
                // ImageView, so sd gets the cropped and resized image.
                val b: Bitmap =BitmapFactory.decodeFile(ImagePicker.getFilePath(data))
                // PNG is lossless, so the quality argument 100 has no effect on the output bytes.
                b.compress(Bitmap.CompressFormat.PNG,100, byteArrayOutputStream)
                val bytes = byteArrayOutputStream.toByteArray()
                // Base64.DEFAULT inserts line breaks into the encoded text, and those breaks are
                // part of the string stored as firma_digitale.
                val base64 = Base64.encode(bytes, Base64.DEFAULT)
                sd.setFirma_digitale(String(base64, Charset.defaultCharset()))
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
     * Compares the exact strings: "Ditta individuale" and "Azienda" show the VAT number, company
     * name and company-data label, "Privato" hides them, and any other text, including "null",
     * leaves visibility unchanged. The strings must match the entries of R.array.tipologie_array
     * for the dropdown to toggle the fields.
     */
    fun setTipo(tipo:String){
       if (tipo=="Ditta individuale"){
           findViewById<EditText>(R.id.txtPIVA).setVisibility(android.view.View.VISIBLE);
           findViewById<EditText>(R.id.txtRagSoc).setVisibility(android.view.View.VISIBLE);
           findViewById<TextView>(R.id.txtdatiaz).setVisibility(android.view.View.VISIBLE);
       }
        if (tipo=="Privato"){
            findViewById<EditText>(R.id.txtPIVA).setVisibility(android.view.View.GONE);
            findViewById<EditText>(R.id.txtRagSoc).setVisibility(android.view.View.GONE);
            findViewById<TextView>(R.id.txtdatiaz).setVisibility(android.view.View.GONE);

        }
        if (tipo=="Azienda"){
            findViewById<EditText>(R.id.txtPIVA).setVisibility(android.view.View.VISIBLE);
            findViewById<EditText>(R.id.txtRagSoc).setVisibility(android.view.View.VISIBLE);
            findViewById<TextView>(R.id.txtdatiaz).setVisibility(android.view.View.VISIBLE);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

                setContentView(R.layout.activity_signup_utente)
                // Kept in a local because the signup button's click handler captures it for the
                // server call.
                val api = ServerApi(this)

                ArrayAdapter.createFromResource(
                        this,
                        R.array.tipologie_array,
                        android.R.layout.simple_spinner_item
                ).also { adapter ->
                    // Specify the layout to use when the list of choices appears
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // Apply the adapter to the dropdown
                    findViewById<AutoCompleteTextView>(R.id.tipoutente).setAdapter(adapter);

                    findViewById<ForeverToolBar>(R.id.toolbar)
                            .setNavigationOnClickListener {
                                onBackPressed()
                            };

                    findViewById<ForeverToolBar>(R.id.toolbar).setTitle("Registrazione Cliente Premium")
                    // On an AutoCompleteTextView this listener fires for dropdown selection, not
                    // for a plain tap; the click listener below forwards taps to it, so both paths
                    // update sd and the visible fields.
                    findViewById<AutoCompleteTextView>(R.id.tipoutente).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }

                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            val item = adapter.getItem(position)
                            if (item != null) {
                                sd.setTipo(item.toString())

                            }
                            // Runs even when item is null; then the string "null" matches no case
                            // in setTipo and visibility stays as it was.
                            setTipo(item.toString())
                        }

                    })
                    findViewById<AutoCompleteTextView>(R.id.tipoutente).setOnItemClickListener { p, v, i, id -> findViewById<AutoCompleteTextView>(R.id.tipoutente).onItemSelectedListener.onItemSelected(p, v, i, id) }

                }

                // Held in a named value because the sex listener further down reads its items by
                // position.
                val adapter_sesso = ArrayAdapter.createFromResource(
                        this,
                        R.array.sesso_array,
                        android.R.layout.simple_spinner_item
                ).also { adapter ->
                    // Specify the layout to use when the list of choices appears
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    // Apply the adapter to the dropdown
                    findViewById<AutoCompleteTextView>(R.id.sessoutente).setAdapter(adapter);
                }

                supportActionBar?.setDisplayHomeAsUpEnabled(true)

                findViewById<EditText>(R.id.txtDate).setOnClickListener {
                    // The callback's month is treated as zero-based: picking 5 March 1990 arrives
                    // as month 2 and gives "1990-3-5", with no zero padding. The same string goes
                    // to the field and to sd.
                    DatePickerFragmentDialog.newInstance({ view, year, month, dayOfMonth ->
                        findViewById<EditText>(R.id.txtDate).setText("$year-${month + 1}-$dayOfMonth")
                        sd.setData("$year-${month + 1}-$dayOfMonth")
                    }, 2000, 11, 4)
                            .show(supportFragmentManager, "tag")
                }
                findViewById<EditText>(R.id.txtNome).requestFocus()

                // Each suggestion is a KeyValue holding a CittaResult. A tap stores only its
                // provincia in sd; the comune name itself is copied from the field text at
                // submission.
                findViewById<AutoCompleteTextView>(R.id.txtComune).setAdapter(AutocompleteCittaAdapter(this, LinkedList<KeyValueAdapter.KeyValue<String, CittaResult>>()));
                findViewById<AutoCompleteTextView>(R.id.txtComune).setOnItemClickListener { parent, view, position, id ->
                    val item = findViewById<AutoCompleteTextView>(R.id.txtComune).adapter.getItem(position) as KeyValueAdapter.KeyValue<String, CittaResult?>
                    val citta = item.value
                    if (citta != null) {
                        sd.setProvincia(citta.provincia)
                    }
                };

                // Same pattern for the residence town, filling the residence province.
                findViewById<AutoCompleteTextView>(R.id.txtResComune).setAdapter(AutocompleteCittaAdapter(this, LinkedList<KeyValueAdapter.KeyValue<String, CittaResult>>()));
                findViewById<AutoCompleteTextView>(R.id.txtResComune).setOnItemClickListener { parent, view, position, id ->
                    val item = findViewById<AutoCompleteTextView>(R.id.txtResComune).adapter.getItem(position) as KeyValueAdapter.KeyValue<String, CittaResult?>
                    val citta = item.value
                    if (citta != null) {
                        sd.setResidenza_Provincia(citta.provincia)
                    }
                };


                // A tap stores the sponsor's "Codice" from the JSON row; JSONObject.get throws if
                // that key is absent.
                findViewById<AutoCompleteTextView>(R.id.txtSponsor).setAdapter(AutocompleteSponsorAdapter(this, LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>()));
                findViewById<AutoCompleteTextView>(R.id.txtSponsor).setOnItemClickListener { parent, view, position, id ->
                    val item = findViewById<AutoCompleteTextView>(R.id.txtSponsor).adapter.getItem(position) as KeyValueAdapter.KeyValue<String, JSONObject?>
                    val sponsor = item.value
                    if (sponsor != null) {
                        sd.setCodice_sponsor(sponsor.get("Codice").toString())
                    }
                };
                // Logged-in users register someone else under their own id, so sponsor and
                // password entry are hidden; the button handler then supplies the sponsor code.
                if(getAuthInfo() != null &&  getAuthInfo()!!.isUtente()) {
                    findViewById<AutoCompleteTextView>(R.id.txtSponsor).setVisibility(View.GONE)
                    findViewById<EditText>(R.id.txtPassword).setVisibility(View.GONE)
                }

                // Unlike the towns, the nation is written only here on a tap; the button handler
                // does not read this field, so text typed without picking a suggestion leaves the
                // nation in sd unchanged.
                findViewById<AutoCompleteTextView>(R.id.txtNazione).setAdapter(AutocompleteNazioniAdapter(this, LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>()));
                findViewById<AutoCompleteTextView>(R.id.txtNazione).setOnItemClickListener { parent, view, position, id ->
                    val item = findViewById<AutoCompleteTextView>(R.id.txtNazione).adapter.getItem(position) as KeyValueAdapter.KeyValue<String, JSONObject?>
                    val nazione = item.value
                    if (nazione != null) {
                        sd.setNazione(nazione.get("Codice_nazione").toString())
                    }
                };

                findViewById<AutoCompleteTextView>(R.id.txtResNazione).setAdapter(AutocompleteNazioniAdapter(this, LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>()));
                findViewById<AutoCompleteTextView>(R.id.txtResNazione).setOnItemClickListener { parent, view, position, id ->
                    val item = findViewById<AutoCompleteTextView>(R.id.txtResNazione).adapter.getItem(position) as KeyValueAdapter.KeyValue<String, JSONObject?>
                    val nazione = item.value
                    if (nazione != null) {
                        sd.setResidenza_Nazione(nazione.get("Codice_nazione").toString())
                    }
                };
                // Default before any pick. At submission it is replaced by the sessoutente field
                // text.
                sd.setSesso("M")
                findViewById<AutoCompleteTextView>(R.id.sessoutente).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                        val item = adapter_sesso.getItem(position)
                        sd.setSesso(item.toString())

                    }

                })
                // A crop ratio of 1 to 0.5 gives a 2:1 strip, matching the 500×250 size limit. The
                // result comes back through onActivityResult.
                findViewById<Button>(R.id.btScegliFirma).setOnClickListener {
                    ImagePicker.with(this)
                            .crop(1f, 0.5f)
                            .compress(128)
                            .maxResultSize(500, 250)
                            .start()
                }

                if(getAuthInfo() != null &&  getAuthInfo()!!.isUtente()) {
                    findViewById<AutoCompleteTextView>(R.id.txtSponsor).setVisibility(View.GONE)
                    findViewById<EditText>(R.id.txtPassword).setVisibility(View.GONE)
                }
        // Text fields are copied into sd only here, so edits made after a pick still reach the
        // server.
        findViewById<Button>(R.id.btSignup).setOnClickListener {
            val btn = it
            // Disabling blocks repeated submissions while the request is pending. Only onFailure
            // re-enables it, because on success the activity finishes.
            it.isEnabled = false
            sd.setNome(findViewById<EditText>(R.id.txtNome).text.toString())
            sd.setCognome(findViewById<EditText>(R.id.txtCognome).text.toString())
            sd.setAccettazione(findViewById<CheckBox>(R.id.chkAccettazione).isChecked)
            sd.setAccettazione2(findViewById<CheckBox>(R.id.chkAccettazione1).isChecked)
            sd.setCF(findViewById<EditText>(R.id.txtCodiceFiscale).text.toString())
            sd.setContatti_Cellulare(findViewById<EditText>(R.id.txtCellulare).text.toString())
            sd.setEmail(findViewById<EditText>(R.id.txtEmail).text.toString())
            sd.setPassword(findViewById<EditText>(R.id.txtPassword).text.toString())
            sd.setResidenza_Indirizzo(findViewById<EditText>(R.id.txtResIndirizzo).text.toString())
            // The type is taken again from the field text, so what the field shows at submission
            // wins over the earlier dropdown pick.
            sd.setTipo(findViewById<AutoCompleteTextView>(R.id.tipoutente).text.toString())
            sd.setResidenza_Comune(findViewById<AutoCompleteTextView>(R.id.txtResComune).text.toString())
            sd.setResidenza_Numero_civico(findViewById<EditText>(R.id.txtResNumeroCivico).text.toString())
            sd.setResidenza_CAP(findViewById<EditText>(R.id.txtResCAP).text.toString())
            sd.setComune(findViewById<AutoCompleteTextView>(R.id.txtComune).text.toString())
            sd.setPIVA(findViewById<EditText>(R.id.txtPIVA).text.toString())
            sd.setRagione_sociale(findViewById<EditText>(R.id.txtRagSoc).text.toString())
            sd.setTipo_utente("Premium");
            sd.setSesso(findViewById<AutoCompleteTextView>(R.id.sessoutente).text.toString())
            // For a logged-in user the signup is marked as delegated, and the user's own id
            // replaces any sponsor code picked earlier. The !! throws if the auth info has no id.
            if(getAuthInfo() != null &&  getAuthInfo()!!.isUtente()) {
                sd.setDelega_iscritto_da(true)
                val idutente = getAuthInfo()!!.getIdutente()!!
                sd.setCodice_sponsor(idutente)

            }
            api.SignupUtenteUnregistered(sd,  object: ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    finish()
                }

                override fun onFailure(message: String) {
                    btn.isEnabled = true
                    // The third argument makes the match ignore case, so "Email errata<BR>CF
                    // mancante" becomes two lines.
                    val messaggiousr = message.replace("<br>", "\n", true);
                    val snackBar = Snackbar.make(findViewById<View>(R.id.toplevel3), messaggiousr, Snackbar.LENGTH_LONG)

                    val snackview: View = snackBar.getView()
                    val textView = snackview.findViewById<TextView>(R.id.snackbar_text)
                    // Raised so multi-line server messages are not cut to the Snackbar's default
                    // line limit.
                    textView.maxLines = 20
                    snackBar.show()
                }

            });
        }
        // Runs after all listeners are set, so the form opens with the company fields hidden until
        // a type is picked.
        setTipo("Privato");
    }



}
