package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class ModalitaSpedizione {

    var ID_modalita_spedizione: Int = -1
    var Nome: String = ""
    var Descrizione: String = ""
    var Attiva: Boolean = false
    var Ritiro_in_sede: Boolean = false

    constructor()

    companion object{
        // All five keys are required. A missing or mistyped key throws a JSONException.
        fun fromJSON(o: JSONObject): ModalitaSpedizione{
            val m = ModalitaSpedizione()
            m.ID_modalita_spedizione = o.getInt("ID_modalita_spedizione")
            m.Nome = o.getString("Nome")
            m.Descrizione = o.getString("Descrizione")
            m.Attiva = o.getBoolean("Attiva")
            m.Ritiro_in_sede = o.getBoolean("Ritiro_in_sede")

            return m
        }
    }
}
