/*
 * Binds a fixed list of Articolo objects to rows of row_prodotti_non_disponibili for a
 * RecyclerView. Each bind writes the name, the article code and the formatted unit price, and asks
 * one shared ServerApi to load the thumbnail into the row's image.
 */
package it.jalnenix.foreveritalia.prodottiNonDisponibili

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Articolo

class ProdottiNonDisponibiliAdapter(
    private val ctx: Context,
    private val data: List<Articolo>
) : RecyclerView.Adapter<ProdottiNonDisponibiliAdapter.ViewHolder>() {

    private val sapi = ServerApi(ctx)

    /**
     * Finds the row's four views once, so binding a recycled row does not search the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imageViewProduct)
        val nameTextView: TextView = itemView.findViewById(R.id.textViewTitle)
        val prezzoTextView: TextView = itemView.findViewById(R.id.textViewPrice)
        val catTextView: TextView = itemView.findViewById(R.id.textViewCat)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.row_prodotti_non_disponibili, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.nameTextView.text = item.nome
        // The view named for category shows the article code.
        holder.catTextView.text = item.codice
        holder.prezzoTextView.text = item.prezzoUnitario.moneyFormat()
        sapi.asyncLoadImage(holder.imageView, item.immagineprincipale_thumb)
    }

    /**
     * Ids equal positions, so an id follows the slot in the list rather than the article.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
