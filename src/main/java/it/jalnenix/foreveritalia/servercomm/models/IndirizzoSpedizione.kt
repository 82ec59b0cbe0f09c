/*
 * Holds a shipping address parsed from a JSON object whose record may belong to either a user or a
 * client. fromJSON takes the ID from whichever of the two ID keys is usable and copies the other
 * fields from capitalised keys. toString gives a short two-line label.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class IndirizzoSpedizione {

    var ID: Int = 0
    var predefinito: Boolean = false
    var destinatario: String = ""
    var ragione_sociale: String = ""
    var nome: String = ""
    var cognome: String = ""
    var indirizzo: String = ""
    var numero_civico: String = ""
    var CAP: String = ""
    var comune: String = ""
    /**
     * provincia and ID_nazione keep these defaults only on instances not filled by fromJSON.
     */
    var provincia: String = "XX"
    var ID_nazione: Int = -1
    var telefono: String = ""
    var cellulare: String = ""
    var email: String = ""

    companion object {
        fun fromJSON(o: JSONObject): IndirizzoSpedizione {
            val spedizione = IndirizzoSpedizione()

            // isNull is true for a missing key as well as a JSON null, so the client key is read
            // in both cases, and getInt throws if that key is unusable too.
            if (!o.isNull("ID_utente_spedizione"))
                spedizione.ID = o.getInt("ID_utente_spedizione")
            else
                spedizione.ID = o.getInt("ID_cliente_spedizione")

            // Only the strings true or 1 count as default, so 0 or an empty string gives false.
            spedizione.predefinito = (o.getString("Predefinito") == "true" || o.getString("Predefinito") == "1")
            spedizione.destinatario = o.getString("Destinatario")
            spedizione.ragione_sociale = o.getString("Ragione_sociale")
            spedizione.nome = o.getString("Nome")
            spedizione.cognome = o.getString("Cognome")
            spedizione.indirizzo = o.getString("Indirizzo")
            spedizione.numero_civico = o.getString("Numero_civico")
            spedizione.CAP = o.getString("CAP")
            spedizione.comune = o.getString("Comune")
            spedizione.provincia = o.getString("Provincia")
            spedizione.ID_nazione = o.getInt("ID_nazione")
            spedizione.telefono = o.getString("Telefono")
            spedizione.cellulare = o.getString("Cellulare")
            spedizione.email = o.getString("Email")

            return spedizione
        }
    }

    /**
     * With recipient Rossi, street Via Roma and number 5, the first line is Rossi and the second
     * Via Roma 5.
     */
    override fun toString(): String {
        return destinatario + "\n" +
                indirizzo + " " +
                numero_civico

    }
}
