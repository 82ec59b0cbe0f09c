package it.jalnenix.foreveritalia.servercomm.models

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys, and every field is required, so a missing key fails decoding.
 */
@Serializable
class BRTPudo (
    val PudoId: String,
    val Nome: String,
    val Indirizzo: String,
    val Indirizzo2: String,
    val Indirizzo3: String,
    val Numero_civico: String,
    val Comune: String,
    val CAP: String,
    val Nazione_sigla: String,
    val Indirizzo_completo: String,
    val Lat: Double,
    val Lng: Double
)
