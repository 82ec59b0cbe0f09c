/*
 * Bundles a user's signup data with the callback, server API and request parameters that
 * AsyncTaskParcel carries.
 */
package it.jalnenix.foreveritalia.servercomm

import it.jalnenix.foreveritalia.servercomm.models.SignupDataUtente

/**
 * The superclass takes the callback before the ServerApi instance, so these arguments are passed
 * in swapped order.
 */
class SignupUtenteAsyncTaskParcel(val data: SignupDataUtente, inst: ServerApi,
                                   cb: ApiCallComplete,
                                   params: Map<String, String>):AsyncTaskParcel(cb, inst, params)
