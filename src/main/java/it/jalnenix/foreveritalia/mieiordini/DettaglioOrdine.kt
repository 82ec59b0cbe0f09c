/*
 * Shows the details of one order whose id arrives as an Intent extra. onCreate creates a
 * ServerApi, asks it for the order and calls updateGUI at once, so placeholders appear while the
 * request runs. On success the JSON "Data" object is parsed into ordine and updateGUI runs again,
 * this time filling the amounts, the items list, the payment and tracking buttons and the shipping
 * address. The status text and its icon come from the "stato" and "esito" extras, not from the
 * fetched order.
 */
package it.jalnenix.foreveritalia.mieiordini

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.toDataItaliana
import it.jalnenix.foreveritalia.flussoordine.PagamentoActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Ordine

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_dettaglio_ordine.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class DettaglioOrdine : AppCompatActivity() {
    /**
     * Stays null until the request succeeds, and updateGUI chooses between the placeholder layout
     * and the filled layout from it.
     */
    private var ordine:Ordine? = null
    /**
     * Kept so the items adapter can load thumbnails; while it is null the list gets no adapter.
     */
    private var sapi: ServerApi? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        supportActionBar?.hide()
        setContentView(R.layout.activity_dettaglio_ordine)
        sapi = ServerApi(this)
        // A missing "idordine" extra falls back to 0 and is sent as "0". On failure the message
        // is shown and the screen closes rather than leaving the placeholders.
        sapi?.getOrdine(intent.getIntExtra("idordine",0).toString(), object:ApiCallComplete{
            override fun onFailure(message:String) {
                Toast.makeText(this@DettaglioOrdine, message, Toast.LENGTH_LONG).show()
                finish()
            }

            // The order sits under the "Data" key, and the parsed result is stored before
            // updateGUI so that call takes the filled branch.
            override fun onSuccess(data: JSONObject) {
                val dati = data.getJSONObject("Data")
                this@DettaglioOrdine.ordine = Ordine.fromJSON(dati)
                updateGUI()
            }

        })

        toolbar.title = "Dettaglio ordine"
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Runs while ordine is still null and draws the waiting state; the success callback calls
        // it again with the loaded order.
        updateGUI()
    }

    private fun updateGUI() {
        if(ordine == null){
            pbLoading.visibility = View.VISIBLE
            txtIDOrdine.text = "Attendere..."
            txtNote.text = "Attendere..."
            txtDataOrdine.text = "Attendere..."
            // Clearing the adapter and hiding both action buttons keeps old rows and actions off
            // the screen while loading.
            rvArticoliOrdine.adapter =null
            txtTotale.text = "Attendere..."
            txtPunti.text = "Attendere..."
            buttonTracking.visibility = View.GONE
            button_pay.visibility = View.GONE
        }else {
            pbLoading.visibility = View.GONE
            val orderData = ordine!!
            // Ensure to always show decimal values, even for integers.
            val format = NumberFormat.getInstance(Locale.ITALIAN)
            if (format is DecimalFormat) {
                // Pattern 0.000 with Italian symbols prints three decimals after a comma, so 12.5
                // becomes "12,500"; a non-DecimalFormat instance keeps its default formatting.
                format.applyPattern("0.000")
            }
            txtPunti.text = format.format(orderData.punti)
            txtIDOrdine.text = "#" + orderData.ID_ordine
            txtNote.text = if (orderData.note_esito == "") "Nessuna nota" else orderData.note_esito
            txtDataOrdine.text = toDataItaliana(orderData.data)
            // Sommiamo spese di pagamento e commissioni
            txtPagamento.text = moneyFormat(orderData.spese_pagamento + orderData.totale_commissioni)
            txtSpedizione.text = moneyFormat(orderData.spese_spedizione)
            txtTotale.text = moneyFormat(orderData.totale_fatturato)
            // The adapter needs sapi to load images, so the list only gets one when sapi exists.
            rvArticoliOrdine.adapter = if(sapi == null) null else ArticoliOrdineAdapter(orderData.articoli, this, sapi!!)
            rvArticoliOrdine.layoutManager = LinearLayoutManager(this)
            txtStatoOrdineSingolo.text = intent.getStringExtra("stato")
            // Only the exact values Positivo, Lavorazione and Negativo change the icon; any other
            // esito, or none, leaves imageView11 as the layout set it.
            if (intent.getStringExtra("esito") != null) {
                if (intent.getStringExtra("esito") == "Positivo") {
                    imageView11.setImageResource(R.drawable.ordine_confermato_pallino)
                }
                if (intent.getStringExtra("esito") == "Lavorazione") {
                    imageView11.setImageResource(R.drawable.ordine_inviato_pallino)
                }
                if (intent.getStringExtra("esito") == "Negativo") {
                    imageView11.setImageResource(R.drawable.ordine_negativo_pallino)
                }
            }

            // Any value other than true hides the pay button.
            if (orderData.pagabile_app == true) {
                button_pay.visibility = View.VISIBLE
            } else {
                button_pay.visibility = View.GONE
            }

            // The handler captures this orderData and opens PagamentoActivity with the order id,
            // shop token and invoiced total as extras.
            button_pay.onClick {
                val paymentIntent = Intent(this@DettaglioOrdine, PagamentoActivity::class.java)
                paymentIntent.putExtra("ordine", orderData.ID_ordine)
                paymentIntent.putExtra("shop", orderData.shop_token)
                paymentIntent.putExtra("totale", orderData.totale_fatturato)
                startActivity(paymentIntent)
            }

            // Tracking must be non-null and non-empty, and the URL opens with ACTION_VIEW in
            // whatever app handles it.
            if (orderData.tracking != null && orderData.tracking!!.length > 0) {
                buttonTracking.visibility = View.VISIBLE
                imageView5.visibility = View.VISIBLE
                buttonTracking.onClick {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(orderData.tracking)))
                }
            } else {
                buttonTracking.visibility = View.GONE
                imageView5.visibility = View.GONE
            }

            // Without a shipping record both address views are hidden; otherwise the title shows
            // name and surname and the body shows "indirizzo, numero_civico, CAP".
            if(orderData.spedizione == null){
                textAddress.visibility = View.GONE
                textAddressTitle.visibility = View.GONE
            }else{
                textAddress.visibility = View.VISIBLE
                textAddressTitle.visibility = View.VISIBLE
                textAddressTitle.text = "${orderData.spedizione!!.nome} ${orderData.spedizione!!.cognome}"
                textAddress.text = "${orderData.spedizione!!.indirizzo}, ${orderData.spedizione!!.numero_civico}, ${orderData.spedizione!!.CAP}"
            }
        }
    }
}
