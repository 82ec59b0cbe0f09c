/*
 * Supplies city suggestions for an autocomplete field by querying the server with the typed text
 * and turning the reply's Data array into key/value rows. Android runs performFiltering on a
 * worker thread, where it builds a fresh list. publishResults then copies that list into the
 * keyValues list shared with the KeyValueAdapter base and notifies the view. Each row's key is the
 * city name, and its value is a CittaResult holding the city and its province.
 */
package it.jalnenix.foreveritalia.registrazione

import android.content.Context
import android.util.Log
import android.widget.Filter
import android.widget.Filterable
import it.jalnenix.foreveritalia.KeyValueAdapter
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import java.util.LinkedList
import org.json.JSONArray
import org.json.JSONObject

class AutocompleteCittaAdapter(
    ctx: Context,
    private val keyValues: LinkedList<KeyValueAdapter.KeyValue<String, CittaResult>>
) :
    KeyValueAdapter<String, CittaResult>(ctx, keyValues), Filterable {
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                if (constraint != null) {
                    val resultCitta =
                        LinkedList<KeyValueAdapter.KeyValue<String, CittaResult>>()
                    // The result is read from the returned object, so both callbacks are left
                    // empty. A null return falls through to the empty-array case below.
                    val t: JSONObject? = ServerApi(ctx).ricercaCitta(
                        constraint.toString(),
                        false,
                        object : ApiCallComplete {
                            override fun onFailure(message: String) {}
                            override fun onSuccess(data: JSONObject) {}
                        })
                    // A null reply gives no array and is replaced by an empty one, so a failed
                    // search ends with count 0 instead of an exception.
                    var res = t?.getJSONArray("Data")
                    if (res == null) res = JSONArray()
                    for (i in 0 until res.length()) {
                        val obj = res.getJSONObject(i)
                        val cis = CittaResult()
                        cis.nomecitta = obj.get("Citta").toString()
                        cis.provincia = obj.get("Provincia").toString()
                        // The city name is both the display key and part of the value. For
                        // example, an entry with Citta "Roma" and Provincia "RM" gives the key
                        // "Roma" and a CittaResult of ("Roma", "RM").
                        resultCitta.add(KeyValueAdapter.KeyValue(obj.get("Citta").toString(), cis))
                    }

                    results.values = resultCitta
                    results.count = resultCitta.size
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Count 0 comes from a null constraint or an empty reply. The shared list is then
                // emptied and the view invalidated, so stale suggestions are not left on screen.
                if (results != null && results.count > 0) {
                    Log.i("autocomp", "notofy")
                    keyValues.clear()
                    // The contents are replaced in place so the base adapter, which holds this
                    // same list, sees the new rows.
                    keyValues.addAll(results.values as
                            LinkedList<KeyValueAdapter.KeyValue<String, CittaResult>>)
                    notifyDataSetChanged()
                } else {
                    keyValues.clear()
                    notifyDataSetInvalidated()
                }
            }
        }
    }
}
