/*
 * Pays an order through a PayPal web page in two server steps. When the intent carries no positive
 * order ID, the pay button first asks the server (step 1) to turn the cart into an order and
 * stores the returned order ID, shop token and cart ID. paga then opens PaypalWebActivity for a
 * result. onActivityResult sends step 2 with the payment id that screen returns and, on success,
 * opens the completed-order screen and closes this one. attesa shows the spinner and disables the
 * button while a server call runs.
 */
package it.jalnenix.foreveritalia.flussoordine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.flussoordine.ordinecompletato.OrdineCompletatoActivity
import it.jalnenix.foreveritalia.flussoordine.paypal.PaypalWebActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.BASE_URL
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.ModalitaPagamento

import org.json.JSONObject

/**
 * Pays the cart (extras from RiepilogoOrdineActivity: "diretto", "nome", "indirizzo", "totale",
 * "mod_pagamento") or an existing order (extras from DettaglioOrdine: "ordine", "shop", "totale").
 * The cart first becomes an order (step 1), then the PayPal page is shown and an approved payment
 * is notified (step 2). A cancelled payment leaves the order unpaid.
 */
class PagamentoActivity : AppCompatActivity() {
    private lateinit var sapi: ServerApi
    /**
     * -1 until the extra or step 1 sets it; paga builds the PayPal URL from it, and a positive
     * value makes the button skip step 1.
     */
    private var ordine = -1
    private var shop = ""
    /**
     * Cart ID from step 1, passed on to step 2; it stays 0 when paying an existing order, and
     * optInt also gives 0 when the field is missing.
     */
    private var idCarrello = 0
    /**
     * Request code by which onActivityResult recognises the PayPal screen's answer.
     */
    private val PAYPAL = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pagamento)
        sapi = ServerApi(this)
        ordine = intent.getIntExtra("ordine", -1)
        shop = intent.getStringExtra("shop") ?: ""

        findViewById<TextView>(R.id.txtNomePagamento).text = intent.getStringExtra("nome")
        findViewById<TextView>(R.id.txtIndirizzoPagamento).text = intent.getStringExtra("indirizzo")
        findViewById<TextView>(R.id.txtTotalePagamento).text = intent.getDoubleExtra("totale", 0.0).moneyFormat()

        // The modes the cart allows (all of them when paying an existing order).
        val ammesse = intent.getIntegerArrayListExtra("mod_pagamento")
        // Shows the names of the allowed modes, one per line: with ammesse [1, 3] and server modes
        // 1, 2 and 3, the text is the names of modes 1 and 3 on two lines. A failure leaves the
        // field unchanged.
        sapi.getModPagamento(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                val modi = data.getJSONArray("Data")
                val nomi = (0 until modi.length()).map { ModalitaPagamento.fromJSON(modi.getJSONObject(it)) }
                    .filter { ammesse == null || ammesse.contains(it.ID_modalita_pagamento) }
                    .joinToString("\n") { it.Nome }
                findViewById<TextView>(R.id.txtModPagamento).text = nomi
            }

            override fun onFailure(message: String) {
            }
        })

        findViewById<Button>(R.id.btPaga).setOnClickListener {
            // Once ordine is positive, either from the extra or from an earlier step 1 whose
            // payment was then cancelled, a tap goes straight to PayPal, so a retry does not call
            // step 1 again.
            if (ordine > 0) {
                paga()
                return@setOnClickListener
            }
            attesa(true)
            sapi.confermaOrdineStep1(object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    // Stored before paga, which reads these fields to build the PayPal intent;
                    // step 2 later sends them back.
                    ordine = data.getInt("ID_ordine")
                    shop = data.getString("Shop_token")
                    idCarrello = data.optInt("ID_carrello")
                    paga()
                }

                override fun onFailure(message: String) {
                    attesa(false)
                    Toast.makeText(this@PagamentoActivity, message, Toast.LENGTH_LONG).show()
                }
            }, mapOf("Piattaforma" to sapi.getAppInfo(this)))
        }
    }

    private fun attesa(on: Boolean) {
        findViewById<ProgressBar>(R.id.pbPagamento).visibility = if (on) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btPaga).isEnabled = !on
    }

    private fun paga() {
        // The button is re-enabled before leaving, so it works again if the payment comes back
        // cancelled.
        attesa(false)
        val intent = Intent(this, PaypalWebActivity::class.java)
        intent.putExtra("id", shop)
        // Order 42 with shop token abc gives BASE_URL followed by paypal/42?token=abc.
        intent.putExtra("url", BASE_URL + "paypal/" + ordine + "?token=" + shop)
        intent.putExtra("token", shop)
        startActivityForResult(intent, PAYPAL)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PAYPAL) return
        // Only result code 200 with a data Intent counts as approved; any other answer is reported
        // as cancelled, and the order stays unpaid.
        if (resultCode != 200 || data == null) {
            Toast.makeText(this, R.string.ordini_pagamento_annullato, Toast.LENGTH_LONG).show()
            return
        }
        attesa(true)
        // The last string argument is the payment id returned by PaypalWebActivity, or empty when
        // it is absent.
        sapi.confermaOrdineStep2(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                startActivity(Intent(this@PagamentoActivity, OrdineCompletatoActivity::class.java))
                // finish keeps the payment screen out of the back stack once the order is
                // complete.
                finish()
            }

            override fun onFailure(message: String) {
                attesa(false)
                Toast.makeText(this@PagamentoActivity, message, Toast.LENGTH_LONG).show()
            }
        }, idCarrello, shop, ordine, data.getStringExtra("id") ?: "", null, null)
    }
}
