package it.jalnenix.foreveritalia.servercomm.models

/**
 * Open so that SignupDataCliente and SignupDataUtente can extend it.
 */
open class SignupData {
    var Sesso: String? = null
    var Data: String? = null
    var Accettazione: Boolean = false
    var CF: String? = null
    var PIVA: String? = null
    var Cognome: String? = null
    var Email: String? = null
    var Nome: String? = null
    /**
     * Codice_sponsor and the boolean flags start non-null; the other fields stay null until set.
     */
    var Codice_sponsor: String = ""
    var Tipo: String? = null
    var Ragione_sociale: String? = null
    var Password: String? = null
    var Comune: String? = null
    var Delega_iscritto_da: Boolean = false
    var Accettazione2: Boolean = false
    var Contatti_Cellulare: String? = null
    var Provincia: String? = null
    var Nazione: String? = null

    /**
     * Residence address fields are kept apart from Comune, Provincia and Nazione above.
     */
    var Residenza_Indirizzo: String? = null
    var Residenza_Numero_civico: String? = null
    var Residenza_CAP: String? = null
    var Residenza_Nazione: String? = null
    var Residenza_Provincia: String? = null
    var Residenza_Comune: String? = null

}
