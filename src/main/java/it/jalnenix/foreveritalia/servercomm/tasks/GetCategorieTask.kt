/*
 * Builds the category list for the "state" parameter, "prodotti" when absent, as {"id", "nome"}
 * objects in a JSONArray under "Data". "prodotti" fetches up to 100 active categories from the
 * API, asking for visibility by the logged role; "video" uses a fixed list; "flipchart" reads a
 * static JSON file. An unknown state, or a "prodotti" reply with Result false, still gives an
 * empty Data array that onPostExecute reports as success.
 */
package it.jalnenix.foreveritalia.servercomm.tasks

import android.util.Log

import it.jalnenix.foreveritalia.servercomm.AsyncTaskParcel
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.sendGET

import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetCategorieTask : TurboAsyncTask<AsyncTaskParcel, Int, JSONObject>() {
    private var parcel: AsyncTaskParcel? = null

    override fun doInBackground(vararg inputs: AsyncTaskParcel): JSONObject? {
        parcel = inputs[0]

        // Any value is turned into text, so a non-string state is compared by its toString form.
        val state = if (parcel!!.params.containsKey("state")) parcel!!.params["state"].toString() else "prodotti"

        try {
            val ja = JSONArray()
            val ret = JSONObject()

            // Local helper that appends one entry to the shared ja array.
            fun addentry(id: String, nome: String) {
                val obj = JSONObject()
                obj.put("id", id)
                obj.put("nome", nome)
                ja.put(obj)
            }

            when (state) {
                "prodotti" -> {
                    // A mutable hashMapOf is used so the role flags can be added in the also
                    // block.
                    val response = sendGET("https://api.example/api-rest2-articolo-categoria", hashMapOf(
                            "Limit" to "100",
                            "Attiva" to "true"
                    ).also { map ->
                        if (getAuthInfo()!!.isCliente) {
                            // When the session is both client and user, both visibility flags are
                            // sent.
                            map["Visibile_clienti"] = "true"
                        }
                        if (getAuthInfo()!!.isUtente) {
                            map["Visibile_utenti"] = "true"
                        }
                    })

                    if (response.getBoolean("Result")) {
                        val data = response.getJSONArray("Data")

                        for (i in 0 until data.length()) {
                            val obj = JSONObject()
                            obj.put("id", data.getJSONObject(i).getString("ID_articolo_categoria"))
                            obj.put("nome", data.getJSONObject(i).getString("Nome"))
                            ja.put(obj)
                        }
                    }
                }

                "video" -> {
                    // The id is the key and nome the shown text, e.g. "Primo_piano" is shown as
                    // "Primo Piano".
                    addentry("Prodotti", "Prodotti")
                    addentry("Forever", "Forever")
                    addentry("Eventi", "Eventi")
                    addentry("Primo_piano", "Primo Piano")
                    addentry("Tutorial", "Tutorial")
                }

                "flipchart" -> {
                    // There is no Result check here; a reply without "categorie-flipchart" throws
                    // JSONException and ends in the empty object below.
                    val obj = sendGET("https://files.example/flipchart/categorie-flipchart.json", emptyMap())
                    val data = obj.getJSONArray("categorie-flipchart")
                    for (i in 0 until data.length()) {
                        val obj2 = JSONObject()
                        obj2.put("id", data.getJSONObject(i).getString("id_categoria_flipchart"))
                        obj2.put("nome", data.getJSONObject(i).getString("nome_categoria_flipchart"))
                        ja.put(obj2)
                    }
                }
            }

            ret.put("Data", ja)

            Log.i("Categorie", "Finito - ${ja.length()}")
            return ret
        } catch (exception: IOException) {
            exception.printStackTrace()
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }

        // On IO or JSON errors the result has no "Data" key, which onPostExecute reports as a
        // failure.
        return JSONObject()
    }

    override fun onPostExecute(response: JSONObject?) {
        // A null response also counts as a failure.
        if (response != null && response.has("Data"))
            parcel!!.response.onSuccess(response)
        else
            parcel!!.response.onFailure("Errore connessione internet")
    }
}
