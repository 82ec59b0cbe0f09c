package it.jalnenix.foreveritalia.servercomm.models

import org.json.JSONObject

class TesserinoDigitale {

    var File: String = ""
    var File_coniuge: String = ""

    companion object {
        /**
         * Throws JSONException if either key is missing, so both fields are always set.
         */
        fun fromJson(obj: JSONObject): TesserinoDigitale {

            return TesserinoDigitale().apply {
                File = obj.getString("File")
                File_coniuge = obj.getString("File_coniuge")
            }

        }
    }
}
