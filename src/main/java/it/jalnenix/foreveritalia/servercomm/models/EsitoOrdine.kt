/*
 * Builds order-outcome records from org.json data. The object parser reads four required keys, and
 * the array parser runs it on each element and indexes the results by ID_ordine_esito.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class EsitoOrdine {

    var ID_ordine_esito: Int = 1
    var nome: String = ""
    var Descrizione: String = ""
    var esito: String = ""

    companion object {
        /**
         * Any missing key makes getInt or getString throw JSONException, so no partly filled
         * record is returned.
         */
        @Throws(JSONException::class)
        fun fromJSON(o: JSONObject): EsitoOrdine {
            val ordine = EsitoOrdine()
            ordine.ID_ordine_esito = o.getInt("ID_ordine_esito")
            ordine.nome = o.getString("Nome")
            ordine.Descrizione = o.getString("Descrizione")
            ordine.esito = o.getString("Esito")


            return ordine
        }

        @Throws(JSONException::class)
        fun fromJSON(a: JSONArray): HashMap<Int, EsitoOrdine> {
            val ordini = HashMap<Int, EsitoOrdine>()

            for (i in 0 until a.length()) {
                val o = a.getJSONObject(i)
                val ordine = fromJSON(o)

                // An element whose ID repeats replaces the earlier one, so three elements sharing
                // one ID leave a single entry.
                ordini[ordine.ID_ordine_esito] = ordine
            }

            return ordini
        }
    }
}
