/*
 * Parses countries from JSON, turning each textual country code into an integer. The array parser
 * keeps only the countries whose code came out positive.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONArray
import org.json.JSONObject

class Nazione {
    var Nazione: String = ""
    var Codice_Nazione: Int = -1

    constructor()

    companion object{
        fun fromJSON(o: JSONObject): Nazione{
            val n = Nazione()
            n.Nazione = o.getString("Nazione")

            // An empty code skips parsing and leaves Codice_Nazione at -1, while a code such as
            // X39 becomes 39.
            val s = o.getString("Codice_nazione")
            if (s.length > 0){
                // drop the leading character of the code before parsing it
                n.Codice_Nazione = s.substring(1).toInt()
            }
            return n
        }

        fun fromJSON(a: JSONArray): List<Nazione>{
            val res = ArrayList<Nazione>()
            for (i in 0 until a.length()){
                val o = a.getJSONObject(i)
                val n = Nazione.fromJSON(o)
                // Drops entries left at -1 by an empty code, as well as those parsed as 0.
                if (n.Codice_Nazione > 0)
                    res.add(n)
            }
            return res
        }
    }
}
