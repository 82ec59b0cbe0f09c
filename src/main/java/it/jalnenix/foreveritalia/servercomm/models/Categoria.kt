/*
 * Category model with an id, a name, a state value and a selection flag. Instances come only from
 * the companion, either parsed from JSON or from a fixed list of video categories.
 */
package it.jalnenix.foreveritalia.servercomm.models

import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject

class Categoria private constructor() {

    var id: String? = null
    var nome: String? = null
    var state: Int = 0
    var selected: Boolean = false

    companion object {
        fun fromJson(obj: JSONObject): Categoria {
            val cat = Categoria()
            cat.nome = obj.getString("nome")
            try {
                // The id may arrive as a number or a string; getInt failing falls back to
                // getString, so both end up as text, e.g. 5 becomes "5".
                cat.id = obj.getInt("id").toString() + ""
            } catch (e: JSONException) {
                cat.id = obj.getString("id")
            }

            cat.selected = false
            return cat
        }

        /**
         * Each call returns a new list of the same four fixed categories in this order.
         */
        fun categorieVideo(): List<Categoria> {

            val cat = LinkedList<Categoria>()
            val evento = Categoria()
            evento.id = "Eventi"
            evento.nome = "Eventi"
            val forever = Categoria()
            forever.id = "Forever"
            forever.nome = "Forever"
            val mainevent = Categoria()
            mainevent.id = "Primo_piano"
            mainevent.nome = "Primo piano"
            val prodotti = Categoria()
            prodotti.id = "Prodotti"
            prodotti.nome = "Prodotti"

            cat.add(evento)
            cat.add(forever)
            cat.add(mainevent)
            cat.add(prodotti)
            return cat
        }
    }
}
