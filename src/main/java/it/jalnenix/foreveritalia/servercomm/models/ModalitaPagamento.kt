/*
 * Maps one payment-method JSON object onto a mutable model. The companion fromJSON builds an empty
 * instance and fills every field from keys named exactly like the properties.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class ModalitaPagamento {

    var ID_modalita_pagamento: Int = -1
    var Nome: String = ""
    var Descrizione: String = ""
    var Attiva: Boolean = false
    var Abilitata_carta_servizi: Boolean = false
    var Abilitata_carta_servizi_anticipata: Boolean = false
    var Carta_servizi: Boolean = false

    constructor()

    companion object{
        // Every key is required: org.json getters throw JSONException when a key is missing or
        // cannot be converted, so no field keeps its default here.
        fun fromJSON(o: JSONObject): ModalitaPagamento{
            val m = ModalitaPagamento()
            m.ID_modalita_pagamento = o.getInt("ID_modalita_pagamento")
            m.Nome = o.getString("Nome")
            m.Descrizione = o.getString("Descrizione")
            m.Attiva = o.getBoolean("Attiva")
            m.Abilitata_carta_servizi = o.getBoolean("Abilitata_carta_servizi")
            m.Abilitata_carta_servizi_anticipata = o.getBoolean("Abilitata_carta_servizi_anticipata")
            m.Carta_servizi = o.getBoolean("Carta_servizi")



            return m
        }
    }
}
