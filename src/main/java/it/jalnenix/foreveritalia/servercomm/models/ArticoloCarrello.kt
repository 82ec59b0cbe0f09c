/*
 * Maps one cart line from server JSON. Every key is read with a throwing getter, so a single
 * missing key aborts the whole parse. Values are copied as they are, with no VAT or rounding as in
 * Articolo.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class ArticoloCarrello {

    /**
     * The -1 defaults are only seen on instances not built by fromJSON, which overwrites every
     * field except immagine.
     */
    var ID_articolo: Int = -1
    var Codice: String = ""
    var nome: String = ""
    var quantita: Int = -1
    var giacenza: Int = -1
    var moltiplicatore_quantita: Int = 1
    var Prezzo_lordo_originale: Double = -1.0
    var Sconto: Int = 0
    var totale: Double = 0.0
    var CC: Double = 0.0
    var rimovibile: Boolean = true
    var immagine: String = ""

    companion object {

        fun fromJSON(o: JSONObject): ArticoloCarrello {
            val carrello = ArticoloCarrello()
            carrello.ID_articolo = o.getInt("ID_articolo")
            carrello.Codice = o.getString("Codice")
            carrello.nome = o.getString("Nome")
            carrello.quantita = o.getInt("Quantita")
            carrello.giacenza = o.getInt("Giacenza")
            carrello.moltiplicatore_quantita = o.getInt("Moltiplicatore_quantita")
            carrello.Prezzo_lordo_originale = o.getDouble("Prezzo_lordo_originale")
            carrello.Sconto = o.getInt("Sconto")
            carrello.totale = o.getDouble("Totale")
            carrello.CC = o.getDouble("CC")
            carrello.rimovibile = o.getBoolean("Posso_rimuovere_articolo")

            // Only the thumbnail of an image flagged Principale is kept, and the last such one
            // wins. With none flagged, immagine stays an empty string.
            val jImm = o.getJSONArray("Immagini")
            for (i in 0 until jImm.length()) {
                val jImginit = jImm.getJSONObject(i)
                if (jImginit.getBoolean("Principale"))
                    carrello.immagine = jImginit.getString("Url_thumb")
            }

            return carrello
        }
    }
}
