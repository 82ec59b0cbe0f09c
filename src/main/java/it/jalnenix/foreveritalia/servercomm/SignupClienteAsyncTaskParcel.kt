package it.jalnenix.foreveritalia.servercomm

import it.jalnenix.foreveritalia.servercomm.models.SignupDataCliente

/**
 * Aggiunge i dati di registrazione del cliente alla classe AsyncTaskParcel originale
 */
class SignupClienteAsyncTaskParcel(val data: SignupDataCliente, inst: ServerApi,
                                   cb: ApiCallComplete,
                                   params: Map<String, String>):AsyncTaskParcel(cb, inst, params)
