/*
 * Adapter for a dropdown of key/value pairs: each row inflates autocomplete_item, or reuses the
 * recycled view, and shows only the key as text.
 */
package it.jalnenix.foreveritalia

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.HashSet

open class KeyValueAdapter<K: Any, V: Any>(val ctx: Context, protected var values: List<KeyValue<K, V>>) : BaseAdapter() {
    /**
     * The no-arg constructor leaves key and value null, but toString and getView use key!!, so the
     * key must be set before the item is shown.
     */
    class KeyValue<K, V>(var key: K?, var value: V?) {

       constructor(): this(null, null)

       override fun toString() = key!!.toString()
    }

    /**
     * Duplicate keys collapse into one entry, and a null key throws.
     */
    fun getValidKeys(): Set<K> {
        val res = HashSet<K>()

        for (k in values) {
            res.add(k.key!!)
        }
        return res
    }

    override fun getCount() = values.size

    override fun getItem(i: Int): Any = values[i]
    /**
     * The row position doubles as the id.
     */
    override fun getItemId(i: Int): Long = i.toLong()

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup) =
            (view ?: (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.autocomplete_item, viewGroup, false)).apply {
                findViewById<TextView>(R.id.item).text = (getItem(i) as KeyValue<*, *>).key!!.toString()
            }
}
