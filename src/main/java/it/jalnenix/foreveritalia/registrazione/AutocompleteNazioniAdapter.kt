/*
 * Supplies country suggestions for an autocomplete field. For each typed text, the filter asks the
 * server for matching countries and maps each entry of the reply's Data array to a row keyed by
 * its Nazione field, with the whole JSON entry as the value. publishResults then refills the
 * keyValues list shared with the KeyValueAdapter base.
 */
package it.jalnenix.foreveritalia.registrazione

import android.content.Context
import android.util.Log
import android.widget.Filter
import android.widget.Filterable
import it.jalnenix.foreveritalia.KeyValueAdapter
import it.jalnenix.foreveritalia.servercomm.ServerApi
import java.util.LinkedList
import org.json.JSONObject

class AutocompleteNazioniAdapter(
    ctx: Context,
    private val keyValues: LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>
) : KeyValueAdapter<String, JSONObject>(ctx, keyValues), Filterable {
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                if (constraint != null) {
                    val resultNazioni =
                        LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>()
                    // The reply is used without a null check, and org.json's getJSONArray throws
                    // JSONException when Data is missing or is not an array.
                    val t = ServerApi(ctx).ricercaNazioneUnregistered(constraint.toString())
                    val res = t.getJSONArray("Data")
                    for (i in 0 until res.length()) {
                        val obj = res.getJSONObject(i)
                        // The whole entry is kept as the value, so fields other than Nazione stay
                        // available with the selected row.
                        resultNazioni.add(KeyValueAdapter.KeyValue(obj.get("Nazione").toString(), obj))
                    }
                    results.values = resultNazioni
                    results.count = resultNazioni.size
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // When the constraint is null or the server finds nothing, the shared list is
                // cleared and the view invalidated, so old suggestions disappear.
                if (results != null && results.count > 0) {
                    Log.i("autocomp", "notofy")
                    keyValues.clear()
                    // The list is refilled in place because the base adapter was built on this
                    // same list object.
                    keyValues.addAll(results.values as
                            LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>)
                    notifyDataSetChanged()
                } else {
                    keyValues.clear()
                    notifyDataSetInvalidated()
                }
            }
        }
    }
}
