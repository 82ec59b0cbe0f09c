/*
 * Builds a calendar entry from a JSON object, with its place, date, text and two links with their
 * labels; the constructor is private, so instances come from the companion's fromJson.
 */
package it.jalnenix.foreveritalia.servercomm.models

import android.text.Html
import org.json.JSONException
import org.json.JSONObject

class Calendario
private constructor() : ServerModel() {
    var ID_cliente = 0
    var ID_utente = 0
    var Riservato = false
    var Dove: String = ""
    var data: String = ""
    var Testo: String = ""
    var link_pubblico: String = ""
    var link_riservato_idv: String = ""
    var link_pubblico_label: String = ""
    var link_riservato_idv_label: String = ""

    companion object {
        /**
         * Every key is required: getInt, getString and getBoolean throw JSONException when a key
         * is missing or cannot be coerced, so no partial object is returned.
         */
        @Throws(JSONException::class)
        fun fromJson(jart: JSONObject): Calendario {
            val calendario = Calendario()
            calendario.ID_utente = jart.getInt("ID_utente")
            calendario.ID_cliente = jart.getInt("ID_cliente")
            calendario.Dove = jart.getString("Dove")
            calendario.data = jart.getString("Data")
            calendario.Riservato = jart.getBoolean("Riservato")
            // Html.fromHtml turns the markup into styled text and toString keeps only the
            // characters, so Testo holds plain text.
            calendario.Testo = Html.fromHtml(jart.getString("Testo")).toString()
            calendario.link_pubblico = jart.getString("Link_pubblico")
            calendario.link_riservato_idv = jart.getString("Link_riservato_idv")
            calendario.link_pubblico_label = jart.getString("Link_pubblico_label")
            calendario.link_riservato_idv_label = jart.getString("Link_riservato_idv_label")
            return calendario
        }
    }
}
