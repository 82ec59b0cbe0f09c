/*
 * Holds one sponsor link, deserialized by kotlinx.serialization from the capitalised Label, Link
 * and Tipologia keys.
 */
package it.jalnenix.foreveritalia.servercomm.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable class LinkSponsor(
    @SerialName("Label") val label: String,
    @SerialName("Link") val link: String,
    @SerialName("Tipologia") val tipologia: String,
) {

}
