/*
 * Turns server JSON into Ordine objects. The array overload walks the elements in order and hands
 * each one to the object overload. That overload fills the fields from required keys, appends one
 * ArticoloOrdine per entry of "Articoli", and attaches a SpedizioneOrdine when "Spedizione"
 * parses. A missing or mistyped required key throws JSONException out of both overloads, while a
 * bad shipping block only leaves spedizione null. Parsing never sets Codice, Articoli_kit,
 * ID_ordine_principale or esito_Ordine, so they keep their defaults.
 */
package it.jalnenix.foreveritalia.servercomm.models

import it.jalnenix.foreveritalia.ISODateToDate

import java.util.ArrayList
import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Ordine {

    companion object {
        /**
         * Returns the orders in array order, and an empty array gives an empty list. A single
         * element that fails to parse makes the whole call throw, so no partial list is ever
         * returned.
         */
        @Throws(JSONException::class)
        fun fromJSON(a: JSONArray): ArrayList<Ordine> {

            val list : ArrayList<Ordine> = ArrayList<Ordine>()

            // Process each result in json array, decode and convert to business
            // object
            for (i in 0 until a.length()) {
                val ot = a.getJSONObject(i)
                val ordine = Ordine.fromJSON(ot)

                list.add(ordine)

            }

            return list
        }

        @Throws(JSONException::class)
        fun fromJSON(o: JSONObject): Ordine {

            val ordine = Ordine()

            ordine.ID_ordine = o.getInt("ID_ordine")
            ordine.data = ISODateToDate(o.getString("Data"))
            ordine.Intestatario = o.getString("Intestatario")
            ordine.ID_utente = o.getInt("ID_utente")
            ordine.ID_utente_spedizione = o.getInt("ID_utente_spedizione")
            ordine.ID_cliente = o.getInt("ID_cliente")
            ordine.ID_cliente_spedizione = o.getInt("ID_cliente_spedizione")
            ordine.ID_ordine_tipologia = o.getInt("ID_ordine_tipologia")
            ordine.ID_ordine_esito = o.getInt("ID_ordine_esito")
            ordine.note_esito = o.getString("Note_esito")
            ordine.ID_modalita_pagamento = o.getInt("ID_modalita_pagamento")
            ordine.ID_modalita_spedizione = o.getInt("ID_modalita_spedizione")
            ordine.Note = o.getString("Note")
            ordine.Importo = o.getDouble("Importo")
            ordine.Sconto = o.getDouble("Sconto")
            ordine.Imponibile = o.getDouble("Imponibile")
            ordine.IVA = o.getDouble("IVA")
            ordine.spese_spedizione = o.getDouble("Spese_spedizione")
            ordine.spese_pagamento = o.getDouble("Spese_pagamento")
            ordine.totale_fatturato = o.getDouble("Totale_fatturato")
            ordine.Totale = o.getDouble("Totale")
            ordine.totale_commissioni = o.getDouble("Totale_commissioni")
            ordine.Totale_carta_servizi_sconto = o.getDouble("Totale_carta_servizi_sconto")
            ordine.punti = o.getDouble("Punti")
            ordine.tracking = o.getString("Tracking")
            // pagabile_app is declared nullable with a null default, but after parsing it always
            // holds a Boolean, because getBoolean either returns one or throws.
            ordine.pagabile_app = o.getBoolean("Pagabile_app")
            ordine.shop_token = o.getString("Shop_token")

            // "Articoli" is required. Each element is parsed by ArticoloOrdine.fromJSON and
            // appended in order to the initially empty list, so an empty array leaves articoli
            // empty.
            val articoliJson = o.getJSONArray("Articoli")
            for (i in 0 until articoliJson.length()) {
                ordine.articoli.add( ArticoloOrdine.fromJSON(articoliJson.getJSONObject(i)) )
            }



            // The catch covers both a missing "Spedizione" object and any key missing inside it
            // that makes SpedizioneOrdine.fromJson throw. In either case the stack trace is
            // printed and spedizione stays null, so readers of an order must null-check it.
            try {
                ordine.spedizione = SpedizioneOrdine.fromJson(o.getJSONObject("Spedizione"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return ordine

        }
    }

    /**
     * The -1 remains only on orders built with Ordine() directly, since fromJSON always overwrites
     * it from the required "ID_ordine" key.
     */
    var ID_ordine : Int = -1
    var Codice : String = ""
    var data  : Date = Date()
    var Intestatario : String = ""
    var ID_utente : Int = 0
    var ID_utente_spedizione : Int = 0
    var ID_cliente : Int = 0
    var ID_cliente_spedizione : Int = 0
    var ID_ordine_tipologia : Int = 0
    var ID_ordine_esito : Int = 0
    var note_esito : String = ""
    var ID_modalita_pagamento : Int = 0
    var ID_modalita_spedizione : Int = 0
    var Note : String = ""
    var Importo : Double = 0.0
    var Sconto : Double = 0.0
    var Imponibile : Double = 0.0
    var IVA : Double = 0.0
    var spese_spedizione : Double = 0.0
    var spese_pagamento : Double = 0.0
    var totale_fatturato : Double = 0.0
    var Totale : Double = 0.0
    var totale_commissioni : Double = 0.0
    var Totale_carta_servizi_sconto : Double = 0.0
    var punti : Double = 0.0
    var articoli : ArrayList<ArticoloOrdine> = ArrayList()
    var Articoli_kit : ArrayList<Articolo> = ArrayList()
    var shop_token : String? = ""
    var tracking : String? = ""
    var pagabile_app : Boolean? = null
    var ID_ordine_principale : Int = 0
    var esito_Ordine : EsitoOrdine? = null
    var spedizione : SpedizioneOrdine? = null

    

}
