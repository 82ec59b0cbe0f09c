/*
 * Holds one record decoded by kotlinx.serialization, where the two ID fields use their property
 * names as keys and the others capitalised keys.
 */
package it.jalnenix.foreveritalia.servercomm.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Diretto (
    val ID_utente: Int,
    val ID_cliente: Int,
    @SerialName("Nome") val nome: String,
    @SerialName("Cognome") val cognome: String,
    @SerialName("Codice") val codice: String,
    @SerialName("Nominativo") val nominativo: String
)
