package it.jalnenix.foreveritalia.servercomm.models

/**
 * Contiene i dati dell'utente che si sta iscrivendo.
 * Ha 2 campi addizionali oltre ad [SignupData]: la firma digitale e [tipo_utente],
 * che identifica il tipo dell'utente che si sta iscrivendo.
 */
class SignupDataUtente : SignupData() {
    @JvmField var firma_digitale: String? = null
    /**
     * Starts empty rather than null, unlike Firma_digitale.
     */
    @JvmField var tipo_utente: String = ""

    // SignupPremiumActivity sets these through Java-style setters
    fun setFirma_digitale(v: String?) { firma_digitale = v }
    fun setTipo_utente(v: String) { tipo_utente = v }
}
