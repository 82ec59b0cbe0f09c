/*
 * Builds a FlipChart from a JSON object, which is the only way to create one because the
 * constructor is private. Each of the six fields is copied through getString.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONException
import org.json.JSONObject

class FlipChart private constructor() : ServerModel() {
    var title: String? = null
    var excerpt: String? = null
    var content: String? = null
    var immagine: String? = null
    var nomecategoria: String? = null
    var id: String? = null

    companion object {
        /**
         * Every key is required, and a missing one throws JSONException before any chart is
         * returned.
         */
        @Throws(JSONException::class)
        fun fromJson(obj: JSONObject): FlipChart {
            val chart = FlipChart()
            chart.title = obj.getString("title")
            chart.excerpt = obj.getString("excerpt")
            chart.content = obj.getString("content")
            // The JSON key is image, not immagine.
            chart.immagine = obj.getString("image")
            chart.nomecategoria = obj.getString("nome_categoria_flipchart")
            chart.id = obj.getString("ID_flipchart")
            return chart
        }
    }
}
