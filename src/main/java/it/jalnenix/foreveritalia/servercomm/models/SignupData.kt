package it.jalnenix.foreveritalia.servercomm.models

/**
 * Open so that SignupDataCliente and SignupDataUtente can extend it.
 */
open class SignupData {
    var sesso: String? = null
    var data: String? = null
    var accettazione: Boolean = false
    var CF: String? = null
    var PIVA: String? = null
    // SignupUtenteActivity writes these two in lower case, the other callers as declared
    var cf: String? by this::CF
    var piva: String? by this::PIVA
    var cognome: String? = null
    var email: String? = null
    var nome: String? = null
    /**
     * Codice_sponsor and the boolean flags start non-null; the other fields stay null until set.
     */
    var codice_sponsor: String = ""
    var tipo: String? = null
    var ragione_sociale: String? = null
    var password: String? = null
    var comune: String? = null
    var delega_iscritto_da: Boolean = false
    var accettazione2: Boolean = false
    var contatti_Cellulare: String? = null
    var provincia: String? = null
    var nazione: String? = null

    /**
     * Residence address fields are kept apart from Comune, Provincia and Nazione above.
     */
    var residenza_Indirizzo: String? = null
    var residenza_Numero_civico: String? = null
    var residenza_CAP: String? = null
    var residenza_Nazione: String? = null
    var residenza_Provincia: String? = null
    var residenza_Comune: String? = null

}
