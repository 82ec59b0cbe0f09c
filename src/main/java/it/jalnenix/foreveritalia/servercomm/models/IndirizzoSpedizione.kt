package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class IndirizzoSpedizione {

    var ID: Int = 0
    var Predefinito: Boolean = false
    var Destinatario: String = ""
    var Ragione_sociale: String = ""
    var Nome: String = ""
    var Cognome: String = ""
    var Indirizzo: String = ""
    var Numero_civico: String = ""
    var CAP: String = ""
    var Comune: String = ""
    /**
     * Defaults "XX" and -1 hold only for objects not built by fromJSON, which overwrites every
     * field.
     */
    var Provincia: String = "XX"
    var ID_nazione: Int = -1
    var Telefono: String = ""
    var Cellulare: String = ""
    var Email: String = ""

    companion object {
        fun fromJSON(o: JSONObject): IndirizzoSpedizione {
            val spedizione = IndirizzoSpedizione()

            // Uses the user address ID when present and not null, otherwise the client one, which
            // must then exist or getInt throws.
            if (!o.isNull("ID_utente_spedizione"))
                spedizione.ID = o.getInt("ID_utente_spedizione")
            else
                spedizione.ID = o.getInt("ID_cliente_spedizione")

            // Only "true" or "1" count as default; any other value, such as "0", gives false.
            spedizione.Predefinito = (o.getString("Predefinito") == "true" || o.getString("Predefinito") == "1")
            spedizione.Destinatario = o.getString("Destinatario")
            spedizione.Ragione_sociale = o.getString("Ragione_sociale")
            spedizione.Nome = o.getString("Nome")
            spedizione.Cognome = o.getString("Cognome")
            spedizione.Indirizzo = o.getString("Indirizzo")
            spedizione.Numero_civico = o.getString("Numero_civico")
            spedizione.CAP = o.getString("CAP")
            spedizione.Comune = o.getString("Comune")
            spedizione.Provincia = o.getString("Provincia")
            spedizione.ID_nazione = o.getInt("ID_nazione")
            spedizione.Telefono = o.getString("Telefono")
            spedizione.Cellulare = o.getString("Cellulare")
            spedizione.Email = o.getString("Email")

            return spedizione
        }
    }

    /**
     * Two lines: recipient first, then street and house number.
     */
    override fun toString(): String {
        return Destinatario + "\n" +
                Indirizzo + " " +
                Numero_civico

    }
}
