/*
 * Collects the fields of a signup form as public mutable fields. Java can use them directly
 * through @JvmField or through the explicit setters, which only assign and never validate. cf and
 * piva delegate to CF and PIVA, so both spellings read and write the same storage: setting cf =
 * "X" makes CF equal "X". The class is open so SignupDataCliente and SignupDataUtente inherit
 * every field and setter.
 */
package it.jalnenix.foreveritalia.servercomm.models

open class SignupData {
    @JvmField var sesso: String? = null
    @JvmField var data: String? = null
    /**
     * The three Boolean flags (accettazione, delega_iscritto_da, accettazione2) default to false
     * rather than null, so an untouched form reads them as false.
     */
    @JvmField var accettazione: Boolean = false
    @JvmField var CF: String? = null
    @JvmField var PIVA: String? = null
    // SignupUtenteActivity writes these two in lower case, the other callers as declared
    var cf: String? by this::CF
    var piva: String? by this::PIVA
    @JvmField var cognome: String? = null
    @JvmField var email: String? = null
    @JvmField var nome: String? = null
    /**
     * codice_sponsor is the only non-null String in this class. It defaults to empty, and its
     * setter accepts only non-null values.
     */
    @JvmField var codice_sponsor: String = ""
    @JvmField var tipo: String? = null
    @JvmField var ragione_sociale: String? = null
    @JvmField var password: String? = null
    @JvmField var comune: String? = null
    @JvmField var delega_iscritto_da: Boolean = false
    @JvmField var accettazione2: Boolean = false
    @JvmField var contatti_Cellulare: String? = null
    @JvmField var provincia: String? = null
    @JvmField var nazione: String? = null

    /**
     * The residenza_ fields are stored separately from comune, provincia and nazione above, and no
     * setter copies one set into the other.
     */
    @JvmField var residenza_Indirizzo: String? = null
    @JvmField var residenza_Numero_civico: String? = null
    @JvmField var residenza_CAP: String? = null
    @JvmField var residenza_Nazione: String? = null
    @JvmField var residenza_Provincia: String? = null
    @JvmField var residenza_Comune: String? = null

    // SignupPremiumActivity fills the form through Java-style setters
    fun setSesso(v: String?) { sesso = v }
    fun setData(v: String?) { data = v }
    fun setAccettazione(v: Boolean) { accettazione = v }
    fun setCF(v: String?) { CF = v }
    fun setPIVA(v: String?) { PIVA = v }
    fun setCognome(v: String?) { cognome = v }
    fun setEmail(v: String?) { email = v }
    fun setNome(v: String?) { nome = v }
    fun setCodice_sponsor(v: String) { codice_sponsor = v }
    fun setTipo(v: String?) { tipo = v }
    fun setRagione_sociale(v: String?) { ragione_sociale = v }
    fun setPassword(v: String?) { password = v }
    fun setComune(v: String?) { comune = v }
    fun setDelega_iscritto_da(v: Boolean) { delega_iscritto_da = v }
    fun setAccettazione2(v: Boolean) { accettazione2 = v }
    fun setContatti_Cellulare(v: String?) { contatti_Cellulare = v }
    fun setProvincia(v: String?) { provincia = v }
    fun setNazione(v: String?) { nazione = v }
    fun setResidenza_Indirizzo(v: String?) { residenza_Indirizzo = v }
    fun setResidenza_Numero_civico(v: String?) { residenza_Numero_civico = v }
    fun setResidenza_CAP(v: String?) { residenza_CAP = v }
    fun setResidenza_Nazione(v: String?) { residenza_Nazione = v }
    fun setResidenza_Provincia(v: String?) { residenza_Provincia = v }
    fun setResidenza_Comune(v: String?) { residenza_Comune = v }
}
