/*
 * Copies the JSON keys "File" and "File_coniuge" into two mutable strings; getString throws
 * JSONException if either key is missing.
 */
package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class TesserinoDigitale {

    var file: String = ""
    var file_coniuge: String = ""

    companion object {
        fun fromJson(obj: JSONObject): TesserinoDigitale {

            return TesserinoDigitale().apply {
                file = obj.getString("File")
                file_coniuge = obj.getString("File_coniuge")
            }

        }
    }
}
