package it.jalnenix.foreveritalia.servercomm.models

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, so renaming one changes the expected JSON.
 */
@Serializable class LinkSponsor(
    val Label: String,
    val Link: String,
    val Tipologia: String,
) {

}
