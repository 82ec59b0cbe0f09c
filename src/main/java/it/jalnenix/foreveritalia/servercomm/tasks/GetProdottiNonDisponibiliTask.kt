/*
 * Fetches a list from a fixed store endpoint and turns its Data array into Articolo objects before
 * handing them to a typed callback. Through AsyncTaskParcelV2, onSuccess takes the Array<Articolo>
 * directly instead of the raw JSONObject that the AsyncTaskParcel tasks pass.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcelV2
import it.jalnenix.foreveritalia.servercomm.sendGET
import it.jalnenix.foreveritalia.servercomm.models.Articolo
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetProdottiNonDisponibiliTask: TurboAsyncTask<AsyncTaskParcelV2<Array<Articolo>>, Int, JSONObject>() {
    private var p: AsyncTaskParcelV2<Array<Articolo>>? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcelV2<Array<Articolo>>): JSONObject? {
        p = inputs[0]
        try {
            val data = sendGET("https://store.example/api-rest2-prodotti-non-disponibili", mapOf())
            Log.i("NON DISPONIBILI", "Finito")
            Log.i("NON DISPONIBILI", data.toString())
            return data
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    override fun onPostExecute(res: JSONObject?) {
        try {
            // A null result goes to the else branch and reports the fallback message. Because
            // every call uses p?., no callback runs at all when the parcel was never set.
            if(res != null && res.has("Result") && res.getBoolean("Result")) {
                val articoli = arrayListOf<Articolo>()
                val data = res.getJSONArray("Data")
                // Elements are parsed in order. A missing Data array, or any element for which
                // Articolo.fromJson throws, aborts the whole list and reports onFailure. An empty
                // array yields onSuccess with an empty array.
                for(i in 0 until data.length()) {
                    articoli.add(Articolo.fromJson(data.getJSONObject(i)))
                }
                p?.response?.onSuccess(articoli.toTypedArray())
            }
            else {
                p?.response?.onFailure(if (res != null && res.has("Message")) res.getString("Message") else "Errore interno")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            p?.response?.onFailure("Errore interno")
        }
    }
}
