/*
 * Supplies sponsor suggestions for an autocomplete field. On each typed text, the filter queries
 * the server and turns every entry of the reply's Data array into a row keyed by its Nominativo
 * field, with the full JSON entry as the value. publishResults moves the new rows into the
 * keyValues list shared with the KeyValueAdapter base, or clears that list when nothing matched.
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

class AutocompleteSponsorAdapter(ctx: Context , private val  keyValues: LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>) :
    KeyValueAdapter<String, JSONObject>(ctx,  keyValues), Filterable {
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                if (constraint != null) {
                    val resultSponsors =
                        LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>()
                    // The reply is taken from the return value, and its Data array is read without
                    // a null check.
                    val t = ServerApi(ctx).
                        ricercaSponsorUnregistered(constraint.toString())
                val  res = t.getJSONArray("Data")
                    // The range 0..length-1 covers every index. With an empty array it is 0..-1,
                    // which runs zero times.
                    for (i in 0..res.length() - 1) {
                        val obj = res.getJSONObject(i)
                        // Each row is keyed by the Nominativo text, with the whole sponsor entry
                        // as its value.
                        resultSponsors.add(KeyValueAdapter.KeyValue(obj.get("Nominativo").toString(), obj))
                    }

                    results.values = resultSponsors
                    results.count = resultSponsors.size
                }
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results != null && results.count > 0) {
                    Log.i("autocomp", "notofy")
                    keyValues.clear()
                    // The shared list is updated in place so the base adapter sees the new rows.
                    keyValues.addAll(results.values as
                            LinkedList<KeyValueAdapter.KeyValue<String, JSONObject>>)

                    notifyDataSetChanged()
                } else {
                    // An empty result also clears the list, so earlier suggestions are not shown
                    // for the new text.
                    keyValues.clear()
                    notifyDataSetInvalidated()
                }
            }
        }
    }
}
