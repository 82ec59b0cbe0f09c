/*
 * Serializable cart and pickup-point payload: the JSON key PudoId maps to pudoId, and the other
 * keys match the property names.
 */
package it.jalnenix.foreveritalia.servercomm.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CarrelloPudo(
    val ID_carrello: String,
    @SerialName("PudoId") val pudoId: String,
    val ID_utente: String,
    val ID_cliente: String,
    val Nome: String,
    val Indirizzo: String
)
