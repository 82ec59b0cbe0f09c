/*
 * Holds one shipping address as non-null strings that default to empty. fromJson fills every field
 * from a required string key, and any missing key throws JSONException. When Ordine.fromJSON makes
 * the call, that exception is caught and the order keeps spedizione null.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONException
import org.json.JSONObject

/**
 * Dati di spedizione di un [Ordine].
 * Contiene tutti i dettagli dell'indirizzo.
 */
class SpedizioneOrdine {
    var nome: String = ""
    var cognome: String = ""
    var indirizzo: String = ""
    var numero_civico: String = ""
    var CAP: String = ""
    var Comune: String = ""
    var Provincia: String = ""
    /**
     * ID_nazione is kept as a String and read with getString, like the other fields, not as an
     * integer.
     */
    var ID_nazione: String = ""
    var Telefono: String = ""
    var Cellulare: String = ""
    var Email: String = ""


    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): SpedizioneOrdine {
            val o = SpedizioneOrdine()
            o.nome = json.getString("Nome")
            o.cognome = json.getString("Cognome")
            o.indirizzo = json.getString("Indirizzo")
            o.numero_civico = json.getString("Numero_civico")
            o.CAP = json.getString("CAP")
            o.Comune = json.getString("Comune")
            o.Provincia = json.getString("Provincia")
            o.ID_nazione = json.getString("ID_nazione")
            o.Telefono = json.getString("Telefono")
            o.Cellulare = json.getString("Cellulare")
            o.Email = json.getString("Email")
            return o
        }



    }



}
