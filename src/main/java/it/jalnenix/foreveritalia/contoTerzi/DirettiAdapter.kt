/*
 * Lists Diretto records in a RecyclerView, and each row shows the nominativo, the full name and a
 * category label. updateData swaps in a whole new array and redraws every row. Tapping a row
 * serializes that Diretto to JSON and opens ContoTerziActivity with it in the "diretto" extra,
 * which that activity decodes.
 */
package it.jalnenix.foreveritalia.contoTerzi

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import kotlinx.android.synthetic.main.element_diretto.view.*
import kotlinx.serialization.json.Json
import org.jetbrains.anko.sdk25.coroutines.onClick

class DirettiAdapter(val context: Context, private var elements: Array<Diretto>) :
        RecyclerView.Adapter<DirettiAdapter.ViewHolder>() {


    /**
     * Keeps the reference to the given array, and notifyDataSetChanged rebinds all rows because no
     * per-item difference is computed.
     */
    fun updateData(array: Array<Diretto>) {
        this.elements = array
        notifyDataSetChanged()
    }

    class ViewHolder(var v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // crea una hierarchy view partendo dall'xml
        val view = inflater.inflate(R.layout.element_diretto, parent, false)

        // ritorna il layout corrispondente a quella view
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return elements.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val element = elements[position]
        val rootView = holder.itemView

        rootView.codiceDiretto.text = element.nominativo
        rootView.NomeDiretto.text = "${element.nome} ${element.cognome}"
        // An ID_cliente of 0 labels the row Incaricati/Premium/Gold, and any other value, for
        // example 42, labels it Clienti.
        rootView.tipoDiretto.text = if (element.ID_cliente == 0) "Incaricati/Premium/Gold" else "Clienti"

        // The listener captures this position's element, and each bind sets a new one, so a
        // recycled view opens the item it currently shows.
        rootView.onClick {
            val intent = Intent(context, ContoTerziActivity::class.java)
            intent.putExtra("diretto", Json.encodeToString(Diretto.serializer(), element))
            context.startActivity(intent)

        }
    }

}
