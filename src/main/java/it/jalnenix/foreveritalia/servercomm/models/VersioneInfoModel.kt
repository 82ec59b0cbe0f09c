/*
 * Serializable record pairing a version name with separate Android and iOS version identifiers.
 */
package it.jalnenix.foreveritalia.servercomm.models

import kotlinx.serialization.Serializable

@Serializable
class VersioneInfoModel(
    val name: String,
    val ID_version_android: String,
    val ID_version_ios: String,
)
