/*
 * Runs a customer signup form and sends its data to the server. Dropdowns, autocomplete picks and
 * a date picker write into the shared `sd` as the user acts. On button press the remaining text
 * fields are copied into the same object and it is sent through `ServerApi`. `setTipo` shows or
 * hides the business fields for the chosen type. When the logged-in user passes `isUtente()`, the
 * sponsor and password fields are hidden and the sponsor code is forced to that user's id.
 */
package it.jalnenix.foreveritalia.registrazione

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog

import it.jalnenix.foreveritalia.KeyValueAdapter
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.jalnenix.foreveritalia.servercomm.models.SignupDataCliente

import java.util.LinkedList

import kotlinx.android.synthetic.main.activity_signup.*

import org.json.JSONObject

class SignupClienteActivity : AppCompatActivity() {

    /**
     * Every listener below writes into this one object, and it lives as long as the activity.
     * After a failed submit it is not reset, so values set by earlier picks, such as `provincia`,
     * go into the next attempt.
     */
    var sd = SignupDataCliente()


    /**
     * Matches exact strings only; any other value leaves visibility as it was. "Ditta individuale"
     * and "Azienda" show the same three fields. "Privato" uses GONE, so the hidden fields also
     * give up their layout space.
     */
    fun setTipo(tipo:String)
    {
        if (tipo=="Ditta individuale")
        {
            txtPIVA.visibility=View.VISIBLE
            txtRagSoc.visibility=View.VISIBLE
            txtdatiaz.visibility=View.VISIBLE

        }

        if (tipo=="Privato")
        {
           txtPIVA.visibility=View.GONE
            txtRagSoc.visibility=View.GONE
            txtdatiaz.visibility=View.GONE
        }

        if (tipo=="Azienda")
        {
            txtPIVA.visibility=View.VISIBLE
            txtRagSoc.visibility=View.VISIBLE
            txtdatiaz.visibility=View.VISIBLE
        }


    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)

        val api = ServerApi(this)

        // Kept in a val because the selection listener below looks up the chosen item by position
        // in this adapter.
        val adapter_tipologia = ArrayAdapter.createFromResource(
            this,
            R.array.tipologie_array,
            android.R.layout.simple_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the dropdown
            tipoutente.setAdapter(adapter)
        }
        val adapter_sesso = ArrayAdapter.createFromResource(
            this,
            R.array.sesso_array,
            android.R.layout.simple_spinner_item
        ).also { adapter -> adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            // Apply the adapter to the dropdown
            sessoutente.setAdapter(adapter)
        }



        toolbar.setNavigationOnClickListener { onBackPressed() }

        toolbar.setTitle("Registrazione Cliente")

        txtDate.setOnClickListener {
            // The picker opens on the preset year 2000, month 11, day 4, and `monthOfYear` is
            // zero-based, hence the +1. For example, picking 4 December 2000 gives month 11,
            // stored as "2000-12-4", with no zero padding.
            val datePickerDialog = DatePickerFragmentDialog.newInstance(
                { dialog, year, monthOfYear, dayOfMonth ->
                    txtDate.setText("$year-${monthOfYear + 1}-$dayOfMonth")
                    sd.setData("$year-${monthOfYear + 1}-$dayOfMonth")
                    },
                2000,
                11,
                4
            )

            datePickerDialog.show(supportFragmentManager, "tag")
        }

            tipoutente.setOnItemSelectedListener (object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                postion: Int,
                id: Long
            ) {

                // If `choice` is null, `sd.tipo` is left alone, but `setTipo` still gets the text
                // "null". That matches no branch, so visibility stays as it was.
                val choice = adapter_tipologia.getItem(postion)
                if (choice != null) {
                    sd.tipo = choice.toString()
                }

                setTipo(choice.toString())
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        })
        // Clicking an item in the dropdown calls the selection listener set just above, so a
        // clicked choice also updates `sd` and field visibility.
        tipoutente.setOnItemClickListener { p, v, i, id -> tipoutente.onItemSelectedListener.onItemSelected(p, v, i, id) }

        txtNome.requestFocus()

        txtComune.setAdapter(AutocompleteCittaAdapter(this,LinkedList()))
        // Only the province comes from the picked suggestion; the town name itself is read from
        // the text at submit time. Typing a town without picking one keeps whatever province was
        // stored before.
        txtComune.setOnItemClickListener { parent, view, position, id ->
            val item =
                txtComune.adapter.getItem(position) as KeyValueAdapter.KeyValue<String, CittaResult>
            item.value?.let { sd.provincia = it.provincia }
        }

        txtResComune.setAdapter(AutocompleteCittaAdapter(this, LinkedList()))
        txtResComune.setOnItemClickListener { parent, view, position, id ->
            val item =
                txtResComune.adapter.getItem(position) as KeyValueAdapter.KeyValue<String, CittaResult>
            item.value?.let { sd.residenza_Provincia = it.provincia }


        }
        txtSponsor.setAdapter(
            AutocompleteSponsorAdapter(
                this,
                LinkedList()
            )
        )
        txtSponsor.setOnItemClickListener { parent, view, position, id ->
            val item =
                txtSponsor.adapter.getItem(position) as KeyValueAdapter.KeyValue<String, JSONObject>
            // Stores the value under the "Codice" key of the picked sponsor record, not the
            // displayed text. At submit it is overwritten when the logged-in user passes
            // `isUtente()`.
            item.value?.let { sd.codice_sponsor = it.get("Codice").toString() }


        }

        txtNazione.setAdapter(
            AutocompleteNazioniAdapter(
                this,
                LinkedList()
            )
        )
        txtNazione.setOnItemClickListener { parent, view, position, id ->
            val item =
                txtNazione.adapter.getItem(position) as KeyValueAdapter.KeyValue<String, JSONObject>
            // Stores the record's "Codice_nazione" code rather than the shown name; the residence
            // country below works the same way.
            item.value?.let { sd.nazione = it.get("Codice_nazione").toString() }


        }

        txtResNazione.setAdapter(
            AutocompleteNazioniAdapter(
                this,
                LinkedList()
            )
        )
        txtResNazione.setOnItemClickListener { parent, view, position, id ->
            val item =
                txtResNazione.adapter.getItem(position) as KeyValueAdapter.KeyValue<String, JSONObject>
            item.value?.let { sd.residenza_Nazione = it.get("Codice_nazione").toString() }


        }

        // Preset so that `sd.sesso` holds a value even before any selection reaches the listener
        // below.
        sd.sesso="M"
        sessoutente.setOnItemSelectedListener (object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                postion: Int,
                id: Long
            ) {

                val choice = adapter_sesso.getItem(postion)
                    sd.sesso=choice.toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        })
        sessoutente.setOnItemClickListener { p, v, i, id -> sessoutente.onItemSelectedListener.onItemSelected(p, v, i, id) }


        // Hides these fields only when someone is logged in and `isUtente()` is true; otherwise
        // both stay visible.
        if (authInfo!=null) {
            if (authInfo!!.isUtente()) {
                // Logged-in users cannot choose a sponsor or a password
                txtSponsor.visibility = View.GONE
                txtPassword.visibility = View.GONE

            }
        }


            // The button is disabled at once so repeated taps cannot send the request twice. Only
            // `onFailure` enables it again, because success closes the activity.
            btSignup.setOnClickListener { view ->

                view.isEnabled = false

                sd.nome = findViewById<EditText>(R.id.txtNome).text.toString()

                sd.cognome = findViewById<EditText>(R.id.txtCognome).text.toString()
                sd.accettazione=findViewById<CheckBox>(R.id.chkAccettazione).isChecked
                sd.accettazione2=findViewById<CheckBox>(R.id.chkAccettazione1).isChecked
                sd.CF = findViewById<EditText>(R.id.txtCodiceFiscale).text.toString()
                sd.contatti_Cellulare =
                    findViewById<EditText>(R.id.txtCellulare).text.toString()

                sd.email = findViewById<EditText>(R.id.txtEmail).text.toString()
                sd.password = findViewById<EditText>(R.id.txtPassword).text.toString()

                sd.residenza_Indirizzo =
                    findViewById<EditText>(R.id.txtResIndirizzo).text.toString()

                // Reads the field's current text, which replaces the value the selection listener
                // stored. So text typed into the dropdown field is what gets sent.
                sd.tipo = findViewById<AutoCompleteTextView>(R.id.tipoutente).text.toString()

                sd.residenza_Comune =
                    findViewById<AutoCompleteTextView>(R.id.txtResComune).text.toString()
                sd.residenza_Numero_civico =
                    findViewById<EditText>(R.id.txtResNumeroCivico).text.toString()
                sd.residenza_CAP = findViewById<EditText>(R.id.txtResCAP).text.toString()
                sd.comune = findViewById<AutoCompleteTextView>(R.id.txtComune).text.toString()
                sd.PIVA = findViewById<EditText>(R.id.txtPIVA).text.toString()
                sd.ragione_sociale = findViewById<EditText>(R.id.txtRagSoc).text.toString()


                if (authInfo != null) {
                    if (authInfo!!.isUtente()) {
                        // Marks the signup as made on someone's behalf. The `!!` on `idutente`
                        // throws if that id is null.
                        sd.delega_iscritto_da = true
                        sd.codice_sponsor = authInfo!!.idutente!!
                    }
                }
                api.SignupClienteUnregistered(
                    sd, object : ApiCallComplete {

                        override fun onSuccess(data: JSONObject) {
                            finish()
                        }

                        override fun onFailure(message: String) {
                                view.isEnabled=true
                                // The third argument makes the match ignore case, so "<BR>" is
                                // also turned into a line break.
                                val message2 = message.replace("<br>","\n",true)

                            val snakbar = Snackbar.make(
                                toplevel3,
                                message2, Snackbar.LENGTH_LONG)


                            val snackviewText = snakbar.view.findViewById<TextView>(R.id.snackbar_text)
                            // Raised to 20 so that multi-line server messages are shown in full in
                            // the snackbar.
                            snackviewText.maxLines =20

                            snakbar.show()



                        }
                    }
                )
            }

        // Runs last in `onCreate`, so the form opens with the business fields hidden until the
        // type changes.
        setTipo("Privato")
        }
    }
