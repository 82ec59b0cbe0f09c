/*
 * Holds one pickup point record, with address parts and coordinates, decoded from JSON.
 */
package it.jalnenix.foreveritalia.servercomm.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Unannotated names must match JSON keys exactly; all fields are required, so a missing key fails
 * decoding.
 */
@Serializable
class BRTPudo (
    @SerialName("PudoId") val pudoId: String,
    @SerialName("Nome") val nome: String,
    val Indirizzo: String,
    val Indirizzo2: String,
    val Indirizzo3: String,
    val Numero_civico: String,
    val Comune: String,
    val CAP: String,
    val Nazione_sigla: String,
    @SerialName("Indirizzo_completo") val indirizzo_completo: String,
    val Lat: Double,
    val Lng: Double
)
