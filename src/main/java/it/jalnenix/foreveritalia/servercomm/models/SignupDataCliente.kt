package it.jalnenix.foreveritalia.servercomm.models

/**
 * Dati di registrazione di un cliente.
 * Estende [SignupData] senza aggiungere alcun attributo.
 */
class SignupDataCliente : SignupData()
