package it.jalnenix.foreveritalia.servercomm.models

/**
 * Base class for server models.
 */
open class ServerModel
