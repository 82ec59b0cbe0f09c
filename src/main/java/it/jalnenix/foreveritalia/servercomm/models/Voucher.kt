/*
 * Builds a Voucher only through fromJson, which copies each property from a JSON key of the same
 * name, except that "Voucher", "Caratteristiche" and "Requisiti" fill lower-case properties. Any
 * missing key, or an id that can't be read as an integer, makes fromJson throw JSONException, so
 * no partly filled Voucher is returned.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class Voucher private constructor() : ServerModel() {

    var ID_voucher: Int = 0
    var ID_utente: Int = 0
    var ID_cliente: Int = 0
    var voucher: String = ""
    var Tipo_voucher: String = ""
    var Tipologia: String = ""
    var Data_scadenza: String = ""

    var Totale_min: Double = 0.0

    var caratteristiche: String = ""
    var requisiti: String = ""
    var Stato: String = ""

    companion object {
        fun fromJson(jart: JSONObject): Voucher {
            return Voucher().apply {
                ID_voucher = jart.getInt("ID_voucher")
                ID_utente = jart.getInt("ID_utente")
                ID_cliente = jart.getInt("ID_cliente")

                voucher = jart.getString("Voucher")
                Tipo_voucher = jart.getString("Tipo_voucher")
                Tipologia = jart.getString("Tipologia")
                Data_scadenza = jart.getString("Data_scadenza")

                // Read as a Double, so a whole-number value such as 20 becomes 20.0.
                Totale_min = jart.getDouble("Totale_min")

                caratteristiche = jart.getString("Caratteristiche")
                requisiti = jart.getString("Requisiti")

                Stato = jart.getString("Stato")
            }

        }
    }

}
