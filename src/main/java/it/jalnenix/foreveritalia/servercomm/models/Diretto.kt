package it.jalnenix.foreveritalia.servercomm.models

import kotlinx.serialization.Serializable

/**
 * Property names match the JSON keys, since kotlinx.serialization uses them as field names.
 */
@Serializable
data class Diretto (
    val ID_utente: Int,
    val ID_cliente: Int,
    val Nome: String,
    val Cognome: String,
    val Codice: String,
    val Nominativo: String
)
