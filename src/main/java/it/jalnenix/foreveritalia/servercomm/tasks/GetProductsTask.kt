/*
 * Fetches active store articles, filtered by optional parcel params, for the signed-in identity or
 * a third-party account, and reports the reply to the callback. doInBackground waits two seconds,
 * builds the query map and sends it. onPostExecute routes by the Result flag, reading the parcel
 * that doInBackground saved in p.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log
import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendGET
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class GetProductsTask: TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var p: AsyncTaskParcel? = null
    @Throws(RefreshRequiredException::class)
    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        p = inputs[0]

        try {
            // The 2000 ms wait delays every request. An interrupt is only logged, and the request
            // still goes out.
            Thread.sleep(2000)
        } catch(err: InterruptedException) {
            err.printStackTrace()
        }

        try {
            val map = HashMap<String, String>()
            // Each optional param is renamed for the server: for example, category_id=3 and
            // search=abc become ID_articolo_categoria=3 and Ricerca=abc. Absent keys are left out.
            if(p!!.params.containsKey("category_id")) map["ID_articolo_categoria"] = p!!.params["category_id"]!!
            if(p!!.params.containsKey("offset")) map["Offset"] = p!!.params["offset"]!!
            if(p!!.params.containsKey("evidenza")) map["In_evidenza"] = p!!.params["evidenza"]!!
            if(p!!.params.containsKey("search")) map["Ricerca"] = p!!.params["search"]!!
            map["Attivo"] = "true"

            // If both isCliente and isUtente were true, the second block wins because it runs
            // last. getAuthInfo must be non-null, or !! throws outside the catches.
            if(getAuthInfo()!!.isCliente) {
                map["ID_utente"] = "0"
                map["ID_cliente"] = getAuthInfo()!!.idcliente!!
            }
            if(getAuthInfo()!!.isUtente) {
                map["ID_utente"] = getAuthInfo()!!.idutente!!
                map["ID_cliente"] = "0"
            }

            // A third-party account, when set, overrides the logged-in identity
            var diretto = p?.inst?.ctx?.let { getDirettoContoTerzi(it) }

            // The same last-wins order applies here: with ID_cliente 4 and ID_utente 7 both
            // positive, ID_utente=7 and ID_cliente=0 are sent. Zero or negative ids leave the
            // login values unchanged.
            if(diretto != null) {
                if(diretto.ID_cliente > 0) {
                    map["ID_utente"] = "0"
                    map["ID_cliente"] = diretto.ID_cliente.toString()
                }
                if(diretto.ID_utente > 0) {
                    map["ID_utente"] = diretto.ID_utente.toString()
                    map["ID_cliente"] = "0"
                }
            }

            val data = sendGET("https://store.example/api-rest2-articolo", map)
            Log.i("Prodotti", "Finito")
            return data
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Errors return an empty object, which lacks Result and so reaches onFailure with the
        // fallback message.
        return JSONObject()
    }

    override fun onPostExecute(jsonObject: JSONObject?) {
        try {
            if (jsonObject!!.has("Result") && jsonObject.getBoolean("Result")) {
                p!!.response.onSuccess(jsonObject)
            } else {
                p!!.response.onFailure(if (jsonObject.has("Message")) jsonObject.getString("Message") else "Errore interno")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            p!!.response.onFailure("Errore interno")
        } catch (e: Exception) {
            p!!.response.onFailure("Errore interno")
        }
    }
}
