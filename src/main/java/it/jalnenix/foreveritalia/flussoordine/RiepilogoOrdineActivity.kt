/*
 * Shows the current cart as an order summary and lets the user choose a shipping address, a
 * shipping mode or a BRT pickup point, and ordinary or gift vouchers, before moving on to payment.
 * Each user choice goes to the server through ServerApi.updateCarrello, and each success calls
 * loadData. loadData fetches the shipping addresses and then the cart, rebuilds the mode list and
 * calls updateGUI to redraw the screen from that state. The click handlers, onActivityResult and
 * the payment button all read and write the fields carrello, pudo, selectedModSpedizione and
 * selectedIndirizzo. Voucher codes, address edits and the pickup point come back from other
 * screens through onActivityResult, matched by request code.
 */
package it.jalnenix.foreveritalia.flussoordine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.flussoordine.brtPudo.MapActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.models.BRTPudo
import it.jalnenix.foreveritalia.servercomm.models.Carrello
import it.jalnenix.foreveritalia.servercomm.models.CarrelloPudo
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import it.jalnenix.foreveritalia.servercomm.models.IndirizzoSpedizione
import it.jalnenix.foreveritalia.servercomm.models.ModalitaSpedizione
import it.jalnenix.foreveritalia.voucher.VoucherActivity

import java.util.LinkedList

import kotlinx.android.synthetic.main.activity_riepilogo_ordine.*
import kotlinx.serialization.json.Json

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

class RiepilogoOrdineActivity : AppCompatActivity() {
    /**
     * The last cart parsed by loadData. It stays null until the first getCarrello succeeds, and
     * while it is null the payment button does nothing and stays disabled.
     */
    internal var carrello: Carrello? = null
    /**
     * The chosen BRT pickup point. It is set only after sapi.carrelloPudo succeeds and is cleared
     * when a regular shipping mode is picked, and updateGUI and the payment button treat a
     * non-null value as a valid shipping choice.
     */
    internal var pudo: BRTPudo? = null
    internal lateinit var adapterIndirizzi: IndirizziSpedizioneAdapter
    private lateinit var adapterArticoli: RiepilogoArticoliAdapter
    private lateinit var sapi: ServerApi
    /**
     * The address named on the payment screen. It starts as the first default address loaded, then
     * follows the cart's id_spedizione or the user's tap in the address list.
     */
    private var selectedIndirizzo: IndirizzoSpedizione? = null
    internal var selectedModSpedizione: ModalitaSpedizione? = null
    /**
     * Rebuilt on each successful address load, with default addresses moved to the front.
     */
    internal val indirizziSpedizione = LinkedList<IndirizzoSpedizione>()
    /**
     * The cart's shipping modes followed by the local pickup-point entry with ID -1, so the pickup
     * point is always the last item in the dialog.
     */
    internal val modSpedizione = LinkedList<ModalitaSpedizione>()
    /**
     * Sent as ID_modalita_pagamento with the initial cart update and with each address or mode
     * change. In this class it is only ever assigned this same value.
     */
    private var modPagamento: String = "12"
    /**
     * Request codes for VoucherActivity, checked in onActivityResult to decide which cart keys
     * receive the returned voucher.
     */
    val VOUCHER = 2
    val VOUCHER_REGALO = 3
    /**
     * Request code for MapActivity, and the only path by which pudo gets set.
     */
    val RESULT_PUDO = 300

    /**
     * Wires all the listeners first and only then creates sapi and sends the first cart update.
     * The listeners use sapi only when they fire later, but the first call at the end needs it to
     * exist already.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_riepilogo_ordine)
        supportActionBar?.hide()
        actionBar?.hide()
        toolbar.visibility = View.VISIBLE
        voucher_regalo_group.visibility = View.GONE
        toolbar.title = "Riepilogo ordine"
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // A third-party direct customer, when present, is shown as the toolbar subtitle, and only
        // in that case does the gift-voucher group become visible.
        val direttoContoTerzi = getDirettoContoTerzi(this)
        if (direttoContoTerzi != null) {
            toolbar.subtitle = direttoContoTerzi.nominativo
            voucher_regalo_group.visibility = View.VISIBLE
        }

        recyclerDatiSpedizione.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adapterIndirizzi = IndirizziSpedizioneAdapter(LinkedList(), object : IndirizziSpedizioneAdapter.IndirizziListener {
            // Tapping an address stores it at once, then sends it to the cart under exactly one of
            // two ID keys, with the other key left at "0".
            override fun selectIndirizzo(indirizzo: IndirizzoSpedizione) {
                val data = HashMap<String, String>()
                val diretto = getDirettoContoTerzi(this@RiepilogoOrdineActivity)
                selectedIndirizzo = indirizzo
                data["ID_utente_spedizione"] = "0"
                data["ID_cliente_spedizione"] = "0"
                // Without a third party, a logged-in user whose idutente parses to at least 1 uses
                // ID_utente_spedizione; a null idutente counts as -1 and goes to
                // ID_cliente_spedizione. For example, idutente "5" with address 8 sends
                // ID_utente_spedizione=8 and ID_cliente_spedizione=0. This branch needs
                // getAuthInfo to be non-null.
                if (diretto == null) {
                if ((getAuthInfo()!!.idutente?.toInt() ?: -1) >= 1) data["ID_utente_spedizione"] =
                    indirizzo.ID.toString() else data["ID_cliente_spedizione"] = indirizzo.ID.toString()
                } else {
                // With a third party, the choice depends on that party's ID_utente being positive,
                // not on the logged-in account.
                if (diretto.ID_utente > 0) data["ID_utente_spedizione"] = indirizzo.ID.toString() else data["ID_cliente_spedizione"] = indirizzo.ID.toString()
                }
                data["ID_modalita_pagamento"] = modPagamento
                data["Piattaforma"] = sapi.getAppInfo(baseContext)
                sapi.updateCarrello(object : ApiCallComplete {
                    override fun onSuccess(data: JSONObject) {
                        loadData()
                    }

                    override fun onFailure(message: String) {
                        Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
                    }
                }, data)
            }
        })
        recyclerDatiSpedizione.adapter = adapterIndirizzi
        recyclerViewRiepilogo.layoutManager = LinearLayoutManager(this)
        adapterArticoli = RiepilogoArticoliAdapter(arrayListOf())
        recyclerViewRiepilogo.adapter = adapterArticoli
        buttonvoucher.onClick {
            startActivityForResult<VoucherActivity>(VOUCHER)
        }
        buttonvoucherRegalo.onClick {
            startActivityForResult<VoucherActivity>(VOUCHER_REGALO)
        }
        btModModalitaSped.onClick {
            // The dialog lists only the active modes, by name. The chosen position is then looked
            // up in that list of active modes, which ends with the local "Punto di ritiro BRT"
            // entry.
            val attive = modSpedizione.filter { it.attiva }
            val nomi = attive.map { it.nome }.toTypedArray()
            AlertDialog.Builder(this@RiepilogoOrdineActivity).apply {
                setTitle("Seleziona la modalità di spedizione")
                // Each tap sends the payment mode and platform again together with the mode ID,
                // because the cart update is sent as a full set of these parameters.
                setItems(nomi) { dialog, which ->
                    val params = mutableMapOf<String, String>()
                    params["ID_modalita_pagamento"] = modPagamento
                    params["Piattaforma"] = sapi.getAppInfo(applicationContext)
                    // ID -1 marks the local pickup-point entry added in loadData. It is not a
                    // server mode, so in that case the cart is sent the ID of the first active
                    // entry instead.
                    if (attive[which].ID_modalita_spedizione != -1)  {
                        selectedModSpedizione = attive[which]
                        params["ID_modalita_spedizione"] = (selectedModSpedizione?.ID_modalita_spedizione ?: -1).toString()
                    } else {
                        // If the pickup entry is the only active one, attive[0] is that entry
                        // itself and -1 is sent.
                        params["ID_modalita_spedizione"] = attive[0].ID_modalita_spedizione.toString()
                    }
                    sapi.updateCarrello(object : ApiCallComplete{
                        override fun onSuccess(data: JSONObject) {
                            loadData()
                            // The map opens only after the server has accepted the fallback mode.
                            // Choosing a regular mode drops any earlier pickup point so updateGUI
                            // stops showing it.
                            if (attive[which].ID_modalita_spedizione == -1) {
                                val i = Intent(this@RiepilogoOrdineActivity, MapActivity::class.java)
                                startActivityForResult(i, RESULT_PUDO)
                            } else {
                                pudo = null
                            }
                        }

                        override fun onFailure(message: String) {
                            Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
                        }
                    }, params)
                }
                show()
            }
        }
        // Same dialog and cart update as btModModalitaSped, reached by tapping the mode text
        // itself.
        txtModSpe.onClick {
            val attive = modSpedizione.filter { it.attiva }
            val nomi = attive.map { it.nome }.toTypedArray()
            AlertDialog.Builder(this@RiepilogoOrdineActivity).apply {
                setTitle("Seleziona la modalità di spedizione")
                setItems(nomi) { dialog, which ->
                    val params = mutableMapOf<String, String>()
                    params["ID_modalita_pagamento"] = modPagamento
                    params["Piattaforma"] = sapi.getAppInfo(applicationContext)
                    if (attive[which].ID_modalita_spedizione != -1)  {
                        selectedModSpedizione = attive[which]
                        params["ID_modalita_spedizione"] = (selectedModSpedizione?.ID_modalita_spedizione ?: -1).toString()
                    } else {
                        params["ID_modalita_spedizione"] = attive[0].ID_modalita_spedizione.toString()
                    }
                    sapi.updateCarrello(object : ApiCallComplete{
                        override fun onSuccess(data: JSONObject) {
                            loadData()
                            if (attive[which].ID_modalita_spedizione == -1) {
                                val i = Intent(this@RiepilogoOrdineActivity, MapActivity::class.java)
                                startActivityForResult(i, RESULT_PUDO)
                            } else {
                                pudo = null
                            }
                        }

                        override fun onFailure(message: String) {
                            Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
                        }
                    }, params)
                }
                show()
            }
        }
        btModificaDatiSped.onClick {
            // Passes on the launching intent's "diretto" extra, or an empty string when it is
            // missing. Request code 1 makes onActivityResult reload everything on return, whatever
            // the result.
            var destination = intent.getStringExtra("diretto")
            if (destination == null) destination = ""
            startActivityForResult<ModificaIndirizzoSpedizione>(1, "diretto" to destination)
        }
        btProcediPagamento.onClick {
            // Does nothing until a cart has loaded.
            carrello?.let {
                val intent = Intent(this@RiepilogoOrdineActivity, PagamentoActivity::class.java)
                val diretto = getDirettoContoTerzi(this@RiepilogoOrdineActivity)
                if (diretto != null) {
                    intent.putExtra("diretto", Json.encodeToString(Diretto.serializer(), diretto))
                }
                // A mode with ritiro_in_sede uses the mode's own name and description as the
                // destination. Any other mode needs a selected address, and without one the
                // handler shows a message and returns without opening payment.
                selectedModSpedizione?.let { sm ->
                    if (sm.ritiro_in_sede) {
                        intent.putExtra("nome", sm.nome)
                        intent.putExtra("indirizzo",
                            sm.descrizione)
                    } else if (selectedIndirizzo == null) {
                        Toast.makeText(this@RiepilogoOrdineActivity, "Indica un indirizzo di spedizione", Toast.LENGTH_LONG).show()
                        return@onClick
                    } else {
                        intent.putExtra("nome", "${selectedIndirizzo!!.nome} ${selectedIndirizzo!!.cognome}")
                        intent.putExtra("indirizzo",
                            "${selectedIndirizzo!!.indirizzo} ${selectedIndirizzo!!.numero_civico}, ${selectedIndirizzo!!.CAP}, ${selectedIndirizzo!!.comune}")
                    }
                } ?: run {
                    if(pudo != null) {
                        intent.putExtra("nome","Punto di ritiro BRT")
                        intent.putExtra("indirizzo",
                            pudo!!.indirizzo_completo)
                    }
                }
                intent.putExtra("totale", it.totale)
                // The allowed payment methods are the IDs from the cart's E_ModalitaPagamento map
                // values, in the map's iteration order.
                intent.putIntegerArrayListExtra(
                    "mod_pagamento",
                    ArrayList(it.E_ModalitaPagamento.values.map { it.ID_modalita_pagamento })
                )
                startActivity(intent)

            }
        }
        // Clears the ordinary voucher by sending an empty code and ID "0", then reloads so that
        // updateGUI hides this button again.
        button_delete_voucher.setOnClickListener {
            sapi.updateCarrello(object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    loadData()
                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
                }
            },
                mapOf(
                    "Voucher" to "",
                    "ID_voucher" to "0",
                    "Piattaforma" to sapi.getAppInfo(applicationContext)
                )
            )
        }
        // Same as the voucher removal, but for the gift voucher keys.
        button_delete_voucher_regalo.setOnClickListener {
            sapi.updateCarrello(object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    loadData()
                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
                }
            },
                mapOf(
                    "Voucher_regalo" to "",
                    "ID_voucher_regalo" to "0",
                    "Piattaforma" to sapi.getAppInfo(applicationContext)
                )
            )
        }
        // Applies a typed code when the keyboard action matches. A failure also reloads, so the
        // field returns to whatever voucher the cart really holds. The listener returns true for
        // every action, which consumes it.
        labelVoucher.setOnEditorActionListener { v, actionId, _ ->
            if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER)) {
                if (v.text.toString().isNotEmpty()) {
                    sapi.updateCarrello(object : ApiCallComplete {
                        override fun onSuccess(data: JSONObject) {
                            loadData()
                        }

                        override fun onFailure(message: String) {
                            loadData()
                            Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
                        }
                    },
                        mapOf(
                            "Voucher" to v.text.toString(),
                            "Piattaforma" to sapi.getAppInfo(applicationContext)
                        )
                    )
                }
                // The keyboard is hidden on a matching action even when the field is empty and
                // nothing is sent.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
            true
        }
        // Same flow as labelVoucher, sending the code under Voucher_regalo.
        labelVoucherRegalo.setOnEditorActionListener { v, actionId, _ ->
            if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER)) {
                if (v.text.toString().isNotEmpty()) {
                    sapi.updateCarrello(object : ApiCallComplete {
                        override fun onSuccess(data: JSONObject) {
                            loadData()
                        }

                        override fun onFailure(message: String) {
                            loadData()
                            Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
                        }
                    },
                        mapOf(
                            "Voucher_regalo" to v.text.toString(),
                            "Piattaforma" to sapi.getAppInfo(applicationContext)
                        )
                    )
                }
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }

            true
        }
        modPagamento = "12"
        sapi = ServerApi(this)
        // The first load goes through a cart update rather than a plain fetch, so the cart carries
        // the payment mode before loadData reads it.
        sapi.updateCarrello(
            object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    loadData()
                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
                }

            },
            mapOf(
                "ID_modalita_pagamento" to modPagamento,
                "Piattaforma" to sapi.getAppInfo(applicationContext)
            )
        )
    }

    /**
     * Dispatches on the request code: 1 reloads everything, the voucher codes apply the returned
     * voucher, and RESULT_PUDO attaches the chosen pickup point.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1)
            // Reloads on any result code, so a cancelled address edit also refreshes the screen.
            loadData()
        else if ((requestCode == VOUCHER || requestCode == VOUCHER_REGALO) && resultCode == 200) {

            // A missing intent or a missing CODE extra both send the text "NESSUN VOUCHER" as the
            // code.
            val voucher = if (data != null) {
                data.getStringExtra("CODE")?:"NESSUN VOUCHER"
            } else {
                "NESSUN VOUCHER"
            }
            val id_voucher = data?.getIntExtra("VOUCHER", 0).toString()
            sapi.updateCarrello(object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    loadData()
                }

                override fun onFailure(message: String) {
                    Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
                }

            },
                mapOf(
                    (if (requestCode == VOUCHER) "Voucher" else "Voucher_regalo") to voucher,
                    (if (requestCode == VOUCHER) "ID_voucher" else "ID_voucher_regalo") to id_voucher,
                    "Piattaforma" to sapi.getAppInfo(applicationContext)
                )
            )
        } else if (requestCode == RESULT_PUDO ) {
            if (resultCode == Activity.RESULT_OK) {
                // The PUDO extra holds a JSON-encoded BRTPudo. The request built from it takes the
                // cart and customer IDs from carrello, so a cart must already be loaded.
                data?.extras?.getString("PUDO")?.let { serializedPudo ->
                    val tempPudo = Json.decodeFromString(BRTPudo.serializer(), serializedPudo)
                    val pudo = CarrelloPudo(
                        carrello!!.idCarrello.toString(),
                        tempPudo.pudoId,
                        carrello!!.ID_utente.toString(),
                        carrello!!.ID_cliente.toString(),
                        tempPudo.nome,
                        tempPudo.indirizzo_completo
                    )
                    sapi.carrelloPudo(pudo, object : ApiCallComplete {
                        override fun onSuccess(data: JSONObject) {
                            // State changes only after the server accepts the point. Clearing
                            // selectedModSpedizione sends the payment button down the pickup-point
                            // branch and makes the mode label read "Punto di ritiro BRT".
                            this@RiepilogoOrdineActivity.pudo = tempPudo
                            selectedModSpedizione = null
                            updateGUI()
                        }

                        override fun onFailure(message: String) {
                            Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
                        }
                    })
                }
            }
        }
    }

    /**
     * Redraws from the fields without calling the server. It disables the payment button first, so
     * the button stays disabled whenever no cart has loaded.
     */
    internal fun updateGUI() {
        btProcediPagamento.isEnabled = false
        adapterIndirizzi.update(indirizziSpedizione)
        // The address section shows only when a selected mode is actual delivery. With no mode, or
        // with ritiro_in_sede, it is hidden.
        if (selectedModSpedizione == null || selectedModSpedizione!!.ritiro_in_sede) {
            titleSped.visibility = View.GONE
            btModificaDatiSped.visibility = View.GONE
            recyclerDatiSpedizione.visibility = View.GONE
            imageView101.visibility = View.GONE
        } else {
            titleSped.visibility = View.VISIBLE
            btModificaDatiSped.visibility = View.VISIBLE
            recyclerDatiSpedizione.visibility = View.VISIBLE
            imageView101.visibility = View.VISIBLE
        }
        carrello?.let {
            // For example, a cart with a shipping mode but no payment mode keeps the button
            // disabled, while a pickup point plus a payment mode enables it even when the cart has
            // no shipping mode.
            btProcediPagamento.isEnabled = (it.modalitaSpedizione != null || pudo != null) && it.modalitaPagamento != null
            if (pudo != null)
                txtModSpe.text = "Punto di ritiro BRT"
            else
                txtModSpe.text = selectedModSpedizione?.nome ?: "Seleziona modalita'"
            txtSconto.text = moneyFormat(it.sconto)
            txtSpesespedizione.text = moneyFormat(it.spesespedizione)
            txtSpesepagamento.text = moneyFormat(it.spesepagamento)
            // An empty cart voucher clears the field and hides its delete button.
            if (it.voucher.isNotEmpty()) {
                labelVoucher.text = SpannableStringBuilder(it.voucher)
                button_delete_voucher.visibility = View.VISIBLE
            } else {
                labelVoucher.text = SpannableStringBuilder("")
                button_delete_voucher.visibility = View.GONE
            }
            // The payment-fee row is always hidden here, even though its text is still filled in
            // above.
            textView31.visibility = View.GONE
            txtSpesepagamento.visibility = View.GONE
            btProcediPagamento.text = "Procedi al pagamento"

            txtIVA.text = moneyFormat(it.iva)
            txtTotale.text = moneyFormat(it.totale)
            adapterArticoli.update(it.articoli)
        }
    }

    /**
     * Creates a new ServerApi, then loads the addresses and, only after they succeed, the cart.
     * Running them in this order lets the cart's id_spedizione be matched against a fresh address
     * list.
     */
    internal fun loadData() {
        sapi = ServerApi(this)
        sapi.getIndirizziSpedizione(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                indirizziSpedizione.clear()
                val json = data.getJSONArray("Data")
                // For an empty array the range 0..-1 is empty, which leaves the list cleared.
                for (i in 0..json.length() - 1) {
                    val jsonObject = json.getJSONObject(i)
                    val addr = IndirizzoSpedizione.fromJSON(jsonObject)
                    if (addr.predefinito) {
                        // Each default address is inserted at the front, so with several defaults
                        // the last one read ends up first. selectedIndirizzo takes the first
                        // default read, and only if nothing was selected before.
                        indirizziSpedizione.add(0, addr)
                        if (selectedIndirizzo == null)
                            selectedIndirizzo = addr
                    } else {
                        indirizziSpedizione.add(addr)
                    }
                }
                sapi.getCarrello(object : ApiCallComplete {
                    override fun onSuccess(data: JSONObject) {
                        carrello = Carrello.fromJson(data)
                        modSpedizione.clear()
                        // A cart with no mode map leaves only the pickup entry in the list.
                        modSpedizione.addAll(carrello?.E_ModalitaSpedizione?.values?:listOf())
                        // Pseudo shipping mode that opens the BRT pickup point map
                        modSpedizione.add(ModalitaSpedizione().apply {
                            this.ID_modalita_spedizione = -1
                            this.attiva = true
                            this.nome = "Punto di ritiro BRT"
                            this.descrizione = ""
                            this.ritiro_in_sede = true
                        })
                        // Overwrites any earlier choice with the cart's own mode, which may be
                        // null.
                        selectedModSpedizione = carrello?.modalitaSpedizione
                        updateGUI()
                        indirizziSpedizione.forEach {
                            if (carrello != null)
                                // Highlights the address whose ID equals the cart's id_spedizione
                                // and makes it the selection the payment step names. The adapter
                                // is then refreshed once for all addresses.
                                if (it.ID == (carrello!!.id_spedizione)) {
                                    adapterIndirizzi.selected = it
                                    selectedIndirizzo = it
                                }
                        }
                        adapterIndirizzi.notifyDataSetChanged()
                    }

                    // Not reached when the address request fails, since the cart is fetched only
                    // inside the address success callback.
                    override fun onFailure(message: String) {
                        Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
                        // Without a cart the screen cannot work, so it closes. A failed address
                        // load, by contrast, shows its message and leaves the screen as it was.
                        finish()
                    }

                })

            }

            // Leaves the lists and the cart as they were, so the screen keeps showing the previous
            // data.
            override fun onFailure(message: String) {
                Toast.makeText(this@RiepilogoOrdineActivity, message, Toast.LENGTH_LONG).show()
            }
        })
    }

}
