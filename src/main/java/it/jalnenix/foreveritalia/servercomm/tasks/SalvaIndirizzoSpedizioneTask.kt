/*
 * Creates or updates a shipping address on the server in the background and reports the outcome to
 * the caller's response object. doInBackground first decides whose address it is: an account found
 * through getDirettoContoTerzi for the parcel's context, or otherwise the logged-in identity from
 * getAuthInfo. It then picks the user or client endpoint, and PUT (update, ID in the URL) or POST
 * (create). The parcel is kept in a field so that onPostExecute, which runs after doInBackground
 * on the same instance, can route the JSON reply to onSuccess or onFailure.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendPOST
import it.jalnenix.foreveritalia.servercomm.sendPUT
import org.json.JSONException
import org.json.JSONObject

/**
 * The type arguments match the two overrides: doInBackground takes AsyncTaskParcel varargs and
 * returns JSONObject?, and onPostExecute receives that JSONObject?.
 */
class SalvaIndirizzoSpedizioneTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    /**
     * Stays null until doInBackground assigns it. onPostExecute dereferences it with !!, so it
     * relies on doInBackground having run first on this instance.
     */
    private var taskParcel: AsyncTaskParcel? = null

    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        // Only the first parcel is used. Calling with no arguments throws
        // IndexOutOfBoundsException before any request is sent.
        taskParcel = inputs[0]

        // Null when the parcel, its inst or its ctx is null, or when getDirettoContoTerzi returns
        // null. In that case the ids come from getAuthInfo instead of from source.
        val source = taskParcel?.inst?.ctx?.let { getDirettoContoTerzi(it) }
        // Declared without a value: each of the eight request branches below assigns it exactly
        // once, and the compiler checks that.
        val ret: JSONObject?

        if (source == null) {
            // The user endpoint is chosen only when idutente is present and converts to at least
            // 1. For example, idutente 5 goes to the user branch, while a null or 0 idutente goes
            // to the client branch. getAuthInfo() must be non-null here, or !! throws.
            if (getAuthInfo()!!.idutente != null && (getAuthInfo()!!.idutente?.toInt() ?: -1) >= 1) {
                // An ID of "" or "0" marks a new address and leads to POST; any other value
                // updates the existing one. For example, ID "12" leads to PUT
                // .../api-rest2-utente-spedizione/12. A missing "ID" key throws
                // NullPointerException from !!.
                if (taskParcel!!.params["ID"]!! != "" && taskParcel!!.params["ID"]!! != "0") {
                    // Every parameter read here must exist in params, or !! throws during the
                    // background work. The parcel key "ID_Nazione" is sent under the field name
                    // "ID_nazione". ID_utente falls back to -1 if idutente is null.
                    ret = sendPUT(
                        "https://shop.example/api-rest2-utente-spedizione/${taskParcel!!.params["ID"]!!}",
                        mapOf(
                            "ID_utente" to (getAuthInfo()!!.idutente?.toInt() ?: -1).toString(),
                            "Predefinito" to taskParcel!!.params["Predefinito"]!!,
                            "Destinatario" to taskParcel!!.params["Destinatario"]!!,
                            "Ragione_sociale" to taskParcel!!.params["Ragione_sociale"]!!,
                            "Nome" to taskParcel!!.params["Nome"]!!,
                            "Cognome" to taskParcel!!.params["Cognome"]!!,
                            "Indirizzo" to taskParcel!!.params["Indirizzo"]!!,
                            "Numero_civico" to taskParcel!!.params["Numero_civico"]!!,
                            "CAP" to taskParcel!!.params["CAP"]!!,
                            "Comune" to taskParcel!!.params["Comune"]!!,
                            "Provincia" to taskParcel!!.params["Provincia"]!!,
                            "ID_nazione" to taskParcel!!.params["ID_Nazione"]!!,
                            "Telefono" to taskParcel!!.params["Telefono"]!!,
                            "Cellulare" to taskParcel!!.params["Cellulare"]!!,
                            "Email" to taskParcel!!.params["Email"]!!
                        )

                    )
                }
                else{
                    // Create path for the user: the body is the same as the update, and the URL
                    // carries no ID.
                    ret = sendPOST(
                        "https://shop.example/api-rest2-utente-spedizione",
                        mapOf(
                            "ID_utente" to (getAuthInfo()!!.idutente?.toInt() ?: -1).toString(),
                            "Predefinito" to taskParcel!!.params["Predefinito"]!!,
                            "Destinatario" to taskParcel!!.params["Destinatario"]!!,
                            "Ragione_sociale" to taskParcel!!.params["Ragione_sociale"]!!,
                            "Nome" to taskParcel!!.params["Nome"]!!,
                            "Cognome" to taskParcel!!.params["Cognome"]!!,
                            "Indirizzo" to taskParcel!!.params["Indirizzo"]!!,
                            "Numero_civico" to taskParcel!!.params["Numero_civico"]!!,
                            "CAP" to taskParcel!!.params["CAP"]!!,
                            "Comune" to taskParcel!!.params["Comune"]!!,
                            "Provincia" to taskParcel!!.params["Provincia"]!!,
                            "ID_nazione" to taskParcel!!.params["ID_Nazione"]!!,
                            "Telefono" to taskParcel!!.params["Telefono"]!!,
                            "Cellulare" to taskParcel!!.params["Cellulare"]!!,
                            "Email" to taskParcel!!.params["Email"]!!
                        )

                    )
                }
            }
            else {
                // Client branch, reached when the authenticated idutente is null or below 1. It
                // uses the same "" / "0" test to choose between POST and PUT.
                if (taskParcel!!.params["ID"]!! != "" && taskParcel!!.params["ID"]!! != "0") {
                    // ID_cliente is idcliente converted to an integer, or -1 when idcliente is
                    // null. For example, idcliente null sends "-1" as the owner.
                    ret = sendPUT(
                        "https://shop.example/api-rest2-cliente-spedizione/${taskParcel!!.params["ID"]!!}",
                        mapOf(
                            "ID_cliente" to (getAuthInfo()!!.idcliente?.toInt() ?: -1).toString(),
                            "Predefinito" to taskParcel!!.params["Predefinito"]!!,
                            "Destinatario" to taskParcel!!.params["Destinatario"]!!,
                            "Ragione_sociale" to taskParcel!!.params["Ragione_sociale"]!!,
                            "Nome" to taskParcel!!.params["Nome"]!!,
                            "Cognome" to taskParcel!!.params["Cognome"]!!,
                            "Indirizzo" to taskParcel!!.params["Indirizzo"]!!,
                            "Numero_civico" to taskParcel!!.params["Numero_civico"]!!,
                            "CAP" to taskParcel!!.params["CAP"]!!,
                            "Comune" to taskParcel!!.params["Comune"]!!,
                            "Provincia" to taskParcel!!.params["Provincia"]!!,
                            "ID_nazione" to taskParcel!!.params["ID_Nazione"]!!,
                            "Telefono" to taskParcel!!.params["Telefono"]!!,
                            "Cellulare" to taskParcel!!.params["Cellulare"]!!,
                            "Email" to taskParcel!!.params["Email"]!!
                        )

                    )
                }
                else {
                    // Create path for the client: the body is the same as the client update, and
                    // the URL carries no ID.
                    ret = sendPOST(
                        "https://shop.example/api-rest2-cliente-spedizione",
                        mapOf(
                            "ID_cliente" to (getAuthInfo()!!.idcliente?.toInt() ?: -1).toString(),
                            "Predefinito" to taskParcel!!.params["Predefinito"]!!,
                            "Destinatario" to taskParcel!!.params["Destinatario"]!!,
                            "Ragione_sociale" to taskParcel!!.params["Ragione_sociale"]!!,
                            "Nome" to taskParcel!!.params["Nome"]!!,
                            "Cognome" to taskParcel!!.params["Cognome"]!!,
                            "Indirizzo" to taskParcel!!.params["Indirizzo"]!!,
                            "Numero_civico" to taskParcel!!.params["Numero_civico"]!!,
                            "CAP" to taskParcel!!.params["CAP"]!!,
                            "Comune" to taskParcel!!.params["Comune"]!!,
                            "Provincia" to taskParcel!!.params["Provincia"]!!,
                            "ID_nazione" to taskParcel!!.params["ID_Nazione"]!!,
                            "Telefono" to taskParcel!!.params["Telefono"]!!,
                            "Cellulare" to taskParcel!!.params["Cellulare"]!!,
                            "Email" to taskParcel!!.params["Email"]!!
                        )

                    )
                }
            }
        }
        else {
            //se ID_utente >= 1 allora registrazione per utente altrimenti per cliente

            if (source.ID_utente >= 1) {
                // When source is present its own ID_utente and ID_cliente are sent, and
                // getAuthInfo is not consulted at all.
                if (taskParcel!!.params["ID"]!! != "" && taskParcel!!.params["ID"]!! != "0") {
                    // Update of an address owned by source's user, addressed by the ID in the URL.
                    ret = sendPUT(
                        "https://shop.example/api-rest2-utente-spedizione/${taskParcel!!.params["ID"]!!}",
                        mapOf(
                            "ID_utente" to source.ID_utente.toString(),
                            "Predefinito" to taskParcel!!.params["Predefinito"]!!,
                            "Destinatario" to taskParcel!!.params["Destinatario"]!!,
                            "Ragione_sociale" to taskParcel!!.params["Ragione_sociale"]!!,
                            "Nome" to taskParcel!!.params["Nome"]!!,
                            "Cognome" to taskParcel!!.params["Cognome"]!!,
                            "Indirizzo" to taskParcel!!.params["Indirizzo"]!!,
                            "Numero_civico" to taskParcel!!.params["Numero_civico"]!!,
                            "CAP" to taskParcel!!.params["CAP"]!!,
                            "Comune" to taskParcel!!.params["Comune"]!!,
                            "Provincia" to taskParcel!!.params["Provincia"]!!,
                            "ID_nazione" to taskParcel!!.params["ID_Nazione"]!!,
                            "Telefono" to taskParcel!!.params["Telefono"]!!,
                            "Cellulare" to taskParcel!!.params["Cellulare"]!!,
                            "Email" to taskParcel!!.params["Email"]!!
                        )

                    )
                }
                else
                {
                    // Create for source's user, with ID_utente taken from source.ID_utente.
                    ret = sendPOST(
                        "https://shop.example/api-rest2-utente-spedizione",
                        mapOf(
                            "ID_utente" to source.ID_utente.toString(),
                            "Predefinito" to taskParcel!!.params["Predefinito"]!!,
                            "Destinatario" to taskParcel!!.params["Destinatario"]!!,
                            "Ragione_sociale" to taskParcel!!.params["Ragione_sociale"]!!,
                            "Nome" to taskParcel!!.params["Nome"]!!,
                            "Cognome" to taskParcel!!.params["Cognome"]!!,
                            "Indirizzo" to taskParcel!!.params["Indirizzo"]!!,
                            "Numero_civico" to taskParcel!!.params["Numero_civico"]!!,
                            "CAP" to taskParcel!!.params["CAP"]!!,
                            "Comune" to taskParcel!!.params["Comune"]!!,
                            "Provincia" to taskParcel!!.params["Provincia"]!!,
                            "ID_nazione" to taskParcel!!.params["ID_Nazione"]!!,
                            "Telefono" to taskParcel!!.params["Telefono"]!!,
                            "Cellulare" to taskParcel!!.params["Cellulare"]!!,
                            "Email" to taskParcel!!.params["Email"]!!
                        )

                    )
                }
            }
            else
            {
                // Reached when source.ID_utente is 0 or negative, so the client id from source is
                // used.
                if (taskParcel!!.params["ID"]!! != "" && taskParcel!!.params["ID"]!! != "0") {
                    // Update of an address owned by source's client. The body is the same as the
                    // other branches apart from the owner field.
                    ret = sendPUT(
                        "https://shop.example/api-rest2-cliente-spedizione/${taskParcel!!.params["ID"]!!}",
                        mapOf(
                            "ID_cliente" to source.ID_cliente.toString(),
                            "Predefinito" to taskParcel!!.params["Predefinito"]!!,
                            "Destinatario" to taskParcel!!.params["Destinatario"]!!,
                            "Ragione_sociale" to taskParcel!!.params["Ragione_sociale"]!!,
                            "Nome" to taskParcel!!.params["Nome"]!!,
                            "Cognome" to taskParcel!!.params["Cognome"]!!,
                            "Indirizzo" to taskParcel!!.params["Indirizzo"]!!,
                            "Numero_civico" to taskParcel!!.params["Numero_civico"]!!,
                            "CAP" to taskParcel!!.params["CAP"]!!,
                            "Comune" to taskParcel!!.params["Comune"]!!,
                            "Provincia" to taskParcel!!.params["Provincia"]!!,
                            "ID_nazione" to taskParcel!!.params["ID_Nazione"]!!,
                            "Telefono" to taskParcel!!.params["Telefono"]!!,
                            "Cellulare" to taskParcel!!.params["Cellulare"]!!,
                            "Email" to taskParcel!!.params["Email"]!!
                        )

                    )
                }
                else {
                    // This body alone also sends ID_cliente_spedizione, taken from params["ID"].
                    // In this branch that value can only be "" or "0", because of the test above.
                    ret = sendPOST(
                        "https://shop.example/api-rest2-cliente-spedizione",
                        mapOf(
                            "ID_cliente" to source.ID_cliente.toString(),
                            "Predefinito" to taskParcel!!.params["Predefinito"]!!,
                            "Destinatario" to taskParcel!!.params["Destinatario"]!!,
                            "Ragione_sociale" to taskParcel!!.params["Ragione_sociale"]!!,
                            "Nome" to taskParcel!!.params["Nome"]!!,
                            "Cognome" to taskParcel!!.params["Cognome"]!!,
                            "Indirizzo" to taskParcel!!.params["Indirizzo"]!!,
                            "Numero_civico" to taskParcel!!.params["Numero_civico"]!!,
                            "CAP" to taskParcel!!.params["CAP"]!!,
                            "Comune" to taskParcel!!.params["Comune"]!!,
                            "Provincia" to taskParcel!!.params["Provincia"]!!,
                            "ID_nazione" to taskParcel!!.params["ID_Nazione"]!!,
                            "Telefono" to taskParcel!!.params["Telefono"]!!,
                            "Cellulare" to taskParcel!!.params["Cellulare"]!!,
                            "Email" to taskParcel!!.params["Email"]!!,
                            "ID_cliente_spedizione" to taskParcel!!.params["ID"]!!
                        )

                    )
                }
            }
        }

        // Returns whatever sendPUT or sendPOST produced. A null reply reaches onPostExecute, where
        // res!! throws and the generic catch turns it into "Errore interno".
        return ret
    }

    /**
     * Converts the server reply into exactly one callback in the normal flow: onSuccess with the
     * Data object, or onFailure with a message.
     */
    override fun onPostExecute(res: JSONObject?) {
        try {
            // Success needs the "Result" key to exist and to read as true. getBoolean throws
            // JSONException if the value cannot be read as a boolean. A missing key or a false
            // value falls through to the failure branch.
            if (res!!.has("Result") && res.getBoolean("Result")) {
                // Throws JSONException if "Data" is missing or is not an object, and the catch
                // below then reports "Errore interno". An exception thrown from inside onSuccess
                // is also caught and leads to an onFailure call.
                taskParcel!!.response.onSuccess(res.getJSONObject("Data"))
            } else {
                // Passes the server's own "Message" text to the caller when one is present.
                // Otherwise it falls back to the fixed "Errore interno" string, for example for a
                // reply with Result false and no Message.
                taskParcel!!.response.onFailure(if (res.has("Message")) res.getString("Message") else "Errore interno")
            }
        } catch (e: JSONException) {
            // Covers malformed replies: a non-boolean Result, or a Data value that is missing or
            // not an object.
            e.printStackTrace()
            taskParcel!!.response.onFailure("Errore interno")
        } catch (e: Exception) {
            // Covers every other exception, including the NullPointerException from res!! when no
            // reply was returned, so the caller still receives onFailure.
            e.printStackTrace()
            taskParcel!!.response.onFailure("Errore interno")
        }

    }
}
