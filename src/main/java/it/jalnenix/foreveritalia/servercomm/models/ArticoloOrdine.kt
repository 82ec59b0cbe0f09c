/*
 * Extends Articolo for an order line. fromJSON first runs the shared initfromJSON, then reads the
 * unit price, quantity, discount and total, all of them required.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class ArticoloOrdine : Articolo() {
    var Prezzo_unitario: Double = 0.toDouble()
    var quantita: Double = 0.toDouble()
    var Sconto: Double = 0.toDouble()
    var totale: Double = 0.toDouble()


    companion object {

        fun fromJSON(o: JSONObject): ArticoloOrdine {
            val ordine = ArticoloOrdine()

            ordine.initfromJSON(o)
            // Holds the net price from JSON, separate from the VAT-inclusive prezzo set by
            // initfromJSON.
            ordine.Prezzo_unitario = o.getDouble("Prezzo_unitario")
            ordine.quantita = o.getDouble("Quantita")
            ordine.Sconto = o.getDouble("Sconto")
            ordine.totale = o.getDouble("Totale")

            return ordine
        }
    }


}
