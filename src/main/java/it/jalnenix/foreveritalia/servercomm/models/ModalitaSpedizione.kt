/*
 * Maps one shipping-method JSON object onto a mutable model through the companion fromJSON.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class ModalitaSpedizione {

    var ID_modalita_spedizione: Int = -1
    var nome: String = ""
    var descrizione: String = ""
    var attiva: Boolean = false
    var ritiro_in_sede: Boolean = false

    constructor()

    companion object{
        fun fromJSON(o: JSONObject): ModalitaSpedizione{
            val m = ModalitaSpedizione()
            m.ID_modalita_spedizione = o.getInt("ID_modalita_spedizione")
            // The JSON keys are capitalised while these properties are lower-case, so renaming
            // either side must keep this mapping in step.
            m.nome = o.getString("Nome")
            m.descrizione = o.getString("Descrizione")
            m.attiva = o.getBoolean("Attiva")
            m.ritiro_in_sede = o.getBoolean("Ritiro_in_sede")

            return m
        }
    }
}
