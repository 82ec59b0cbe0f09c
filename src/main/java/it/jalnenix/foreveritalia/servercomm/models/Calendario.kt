package it.jalnenix.foreveritalia.servercomm.models

import android.text.Html
import org.json.JSONException
import org.json.JSONObject

class Calendario
/**
 * Private, so instances come only from fromJson.
 */
private constructor() : ServerModel() {
    var ID_cliente = 0
    var ID_utente = 0
    var Riservato = false
    var Dove: String = ""
    var Data: String = ""
    var Testo: String = ""
    var Link_pubblico: String = ""
    var Link_riservato_idv: String = ""
    var Link_pubblico_label: String = ""
    var Link_riservato_idv_label: String = ""

    companion object {
        /**
         * Any missing key or wrongly typed value throws, so one bad field rejects the whole entry.
         */
        @Throws(JSONException::class)
        fun fromJson(jart: JSONObject): Calendario {
            val calendario = Calendario()
            calendario.ID_utente = jart.getInt("ID_utente")
            calendario.ID_cliente = jart.getInt("ID_cliente")
            calendario.Dove = jart.getString("Dove")
            calendario.Data = jart.getString("Data")
            calendario.Riservato = jart.getBoolean("Riservato")
            // Html.fromHtml parses the markup and toString keeps only the characters, so tags are
            // dropped and entities decoded.
            calendario.Testo = Html.fromHtml(jart.getString("Testo")).toString()
            calendario.Link_pubblico = jart.getString("Link_pubblico")
            calendario.Link_riservato_idv = jart.getString("Link_riservato_idv")
            calendario.Link_pubblico_label = jart.getString("Link_pubblico_label")
            calendario.Link_riservato_idv_label = jart.getString("Link_riservato_idv_label")
            return calendario
        }
    }
}
