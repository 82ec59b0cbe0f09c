/*
 * Builds a shopping cart model from the server's cart JSON. The companion fromJson fills the
 * totals, the voucher and the item list, then collects the enabled shipping and payment methods
 * into TreeMaps keyed by their ids. It then links the cart's selected method of each kind from
 * those maps. Every field of an instance comes from a single fromJson call.
 */
package it.jalnenix.foreveritalia.servercomm.models

import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONObject

class Carrello {
    var idCarrello: Int = 0
    var voucher: String = ""
    var articoli: ArrayList<ArticoloCarrello> = ArrayList()
    var totale: Double = 0.toDouble()
    var totale_carrello: Double = 0.toDouble()
    var iva: Double = 0.toDouble()
    var modalitaPagamento: ModalitaPagamento? = null
    var modalitaSpedizione: ModalitaSpedizione? = null

    /**
     * Enabled payment methods keyed by id; a later entry with the same id replaces an earlier one,
     * and the TreeMap keeps the ids in ascending order.
     */
    var E_ModalitaPagamento: TreeMap<Int, ModalitaPagamento> = TreeMap()
    var E_ModalitaSpedizione: TreeMap<Int, ModalitaSpedizione> = TreeMap()

    var ID_utente: Int = 0
    var ID_cliente: Int = 0

    var id_spedizione: Int = 0
    var id_metodopagamento: Int = 0

    var punti: Double = 0.toDouble()
    var sconto: Double = 0.toDouble()
    var spesespedizione: Double = 0.toDouble()
    var spesepagamento: Double = 0.toDouble()


    companion object {

        fun fromJson(jcart: JSONObject): Carrello {
            val carrello = Carrello()
            val jelements: JSONArray
            val jmodspese: JSONArray
            val jmodpagamento:JSONArray

            // Every getInt/getDouble/getJSONArray here throws JSONException if its key is missing
            // or has the wrong type, so the whole parse fails rather than returning a partial
            // cart.
            carrello.idCarrello = jcart.getInt("ID_carrello")
            // Cart total is the sum of Totale and Totale_IVA, e.g. 100.0 + 22.0 = 122.0, while
            // totale below takes Totale_ordine as given.
            carrello.totale_carrello = jcart.getDouble("Totale") + jcart.getDouble("Totale_IVA")
            carrello.totale = jcart.getDouble("Totale_ordine")
            carrello.iva = jcart.getDouble("Totale_IVA")
            carrello.punti  = jcart.getDouble("Totale_punti")
            carrello.sconto  = jcart.getDouble("Totale_sconto")
            carrello.spesespedizione  = jcart.getDouble("Totale_spese_spedizione")
            carrello.spesepagamento  = jcart.getDouble("Totale_spese_pagamento")
            carrello.id_metodopagamento  = jcart.getInt("ID_modalita_pagamento")


            //Se ha un voucher con sconto
            if (jcart.has("Voucher")) {
                    carrello.voucher = jcart.getString("Voucher")
            }
            //Se ha un voucher regalo
            if (jcart.has("Voucher_regalo") && carrello.voucher.length == 0 ) {
                carrello.voucher = jcart.getString("Voucher_regalo")

            }

            jelements = jcart.getJSONArray("Articoli")

            val numarticoli = jelements.length()
            var i = 0
            while (i < numarticoli) {
                carrello.articoli.add(ArticoloCarrello.fromJSON(jelements.getJSONObject(i)))
                i++
            }


            jmodspese = jcart.getJSONArray("Modalita_spedizione_abilitate")
            val numspese = jmodspese.length()
            i = 0
            while (i < numspese) {
                val spesa = ModalitaSpedizione.fromJSON(jmodspese.getJSONObject(i))
                carrello.E_ModalitaSpedizione[spesa.ID_modalita_spedizione] = spesa
                i++
            }

            jmodpagamento = jcart.getJSONArray("Modalita_pagamento_abilitate")
            val numpagamento = jmodpagamento.length()
            i = 0
            while (i < numpagamento) {
                val metodo = ModalitaPagamento.fromJSON(jmodpagamento.getJSONObject(i))
                carrello.E_ModalitaPagamento[metodo.ID_modalita_pagamento] = metodo
                i++
            }

            val modpagamento = jcart.getInt("ID_modalita_pagamento")
            val modsped = jcart.getInt("ID_modalita_spedizione")

            //Associo il metodo al carrello.
            if (carrello.E_ModalitaPagamento.containsKey(modpagamento)) {
                carrello.modalitaPagamento = carrello.E_ModalitaPagamento[modpagamento]
            }
            if (carrello.E_ModalitaSpedizione.containsKey(modsped)) {
                carrello.modalitaSpedizione = carrello.E_ModalitaSpedizione[modsped]
            }

            carrello.ID_cliente = jcart.getInt("ID_cliente")
            carrello.ID_utente = jcart.getInt("ID_utente")
            // The shipping address id comes from the client key when ID_cliente is positive,
            // otherwise from the user key; e.g. ID_cliente 0 reads ID_utente_spedizione.
            if (carrello.ID_cliente > 0) {
                carrello.id_spedizione = jcart.getInt("ID_cliente_spedizione")
            } else {
                carrello.id_spedizione = jcart.getInt("ID_utente_spedizione")
            }
            return carrello
        }
    }


}
