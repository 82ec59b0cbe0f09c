/*
 * Builds a news item from a server JSON object. Because the constructor is private, fromJson is
 * the only way to create one.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class News private constructor(): ServerModel(){

    var id: String? = null
    var titolo: String? = null
    var testo: String? = null
    var immagine: String? = null
    var url: String? = null
    var newsflash: Boolean = false
    var data: String? = null

    companion object{
        fun fromJson(obj: JSONObject): News{
            val n = News()

            n.titolo = obj.getString("Titolo")
            n.testo = obj.getString("Testo")
            n.newsflash = obj.getBoolean("Newsflash")
            n.immagine = obj.getString("Immagine")
            // The numeric ID_news is stored as text, so 42 becomes "42"; a missing or non-numeric
            // key throws JSONException.
            n.id =  "" + obj.getInt("ID_news")
            n.url = obj.getString("Url")
            n.data = obj.getString("Datetime")

            return n
        }
    }
}
