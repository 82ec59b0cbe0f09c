/*
 * Searches pickup points near an optional latitude and longitude and decodes the reply into an
 * array of BRTPudo. doInBackground stores the parcel in p and builds the array; onPostExecute
 * reads p again to hand that array to the parcel's onSuccess callback.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcelV2
import it.jalnenix.foreveritalia.servercomm.models.BRTPudo
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.json.JSONException

class RicercaPudoTask : TurboAsyncTask<AsyncTaskParcelV2<Array<BRTPudo>>, Int, Array<BRTPudo>>() {

    private var p: AsyncTaskParcelV2<Array<BRTPudo>>? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcelV2<Array<BRTPudo>>) : Array<BRTPudo> {

        p = inputs[0]

        val params = HashMap<String, String>()

        // A missing Lat or Lng is left out of the query instead of being sent empty.
        p?.params?.get("Lat")?.let { params.put("Lat", it) }
        p?.params?.get("Lng")?.let { params.put("Lng", it) }

        try {
            val j = sendGET("https://shop.example/api-rest2-ricerca-brt-pudo/", params)

            Log.d("RICERCA PUDO", j.toString())

            if (j.getBoolean("Result")) {
                val list = mutableListOf<BRTPudo>()
                val arr = j.getJSONArray("Data")
                val arrlen = arr.length()
                for (i in 0 until arrlen) {

                    val po = arr.getJSONObject(i)
                    // One element that fails to decode throws SerializationException and discards
                    // every point already decoded.
                    list.add(Json.decodeFromString(BRTPudo.serializer(), po.toString()))
                }
                return list.toTypedArray()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: SerializationException) {
            e.printStackTrace()
        }

        // A false Result and every caught exception end here, so onSuccess then receives an empty
        // array, just as for a search with no hits.
        return arrayOf()
    }


    override fun onPostExecute(res: Array<BRTPudo>?) {

        if(res == null)
            return

        if(p == null)
            return

        p?.response?.onSuccess(res)
    }

}
