/*
 * Serializable wrapper whose only property nests one VersioneInfoModel under "versione".
 */
package it.jalnenix.foreveritalia.servercomm.models

import kotlinx.serialization.Serializable

@Serializable
class VersioneModel(
    val versione: VersioneInfoModel
)
