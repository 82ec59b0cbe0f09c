/*
 * Builds a Video only through fromJson, which reads the id, title and type from the top level and
 * the url and preview from a nested "Video" object; any missing key throws JSONException.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class Video private constructor() : ServerModel() {

    var id: Int = 0
    var titolo: String? = null
    var tipologia: String? = null
    var url: String? = null
    var preview: String? = null

    var tipologia_display: String? = null

    companion object {
        fun fromJson(o: JSONObject) = Video().apply {
            id = o.getInt("ID_video")
            titolo = o.getString("Titolo")
            tipologia = o.getString("Tipologia")
            // Readable form of the type, e.g. "corso_base" becomes "corso base".
            tipologia_display = tipologia!!.replace('_', ' ')

            o.getJSONObject("Video").let { v ->
                url = v.getString("Url")
                preview = v.getString("Preview")
            }
        }
    }


}
