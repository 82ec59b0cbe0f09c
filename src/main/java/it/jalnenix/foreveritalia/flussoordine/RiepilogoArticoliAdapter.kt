/*
 * Shows the cart lines of an order summary in a RecyclerView. Each row's price, name and quantity
 * come directly from its ArticoloCarrello. The picture needs a per-row product request:
 * onBindViewHolder asks the server for the article and, on success, loads its main image into the
 * row. update swaps the whole list and redraws every row.
 */
package it.jalnenix.foreveritalia.flussoordine

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import it.jalnenix.foreveritalia.databinding.RowRiepilogoArticoloBinding
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Articolo
import it.jalnenix.foreveritalia.servercomm.models.ArticoloCarrello

import org.json.JSONObject

class RiepilogoArticoliAdapter(private var articoli: ArrayList<ArticoloCarrello>) :
    RecyclerView.Adapter<RiepilogoArticoliAdapter.ViewHolder>() {
    inner class ViewHolder(val binding: RowRiepilogoArticoloBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            RowRiepilogoArticoloBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    /**
     * Keeps the caller's list reference rather than a copy. All rows are refreshed because no
     * changed positions are computed.
     */
    fun update(articoli: ArrayList<ArticoloCarrello>) {
        this.articoli = articoli
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val articoloRiepilogo = articoli[position]

        with(holder.binding) {
            fieldPrice.text = moneyFormat(articoloRiepilogo.totale)
            fieldTitle.text = articoloRiepilogo.nome
            // Quantity is shown with an x prefix, so a quantita of 3 becomes "x 3".
            fieldQuantita.text = "x ${articoloRiepilogo.quantita}"
        }

        // A new ServerApi and a new product request are created on every bind, including each time
        // a row is bound again while scrolling.
        val api = ServerApi(holder.binding.root.context)
        api.getProduct(articoloRiepilogo.ID_articolo.toString(),
            object : ApiCallComplete {
                override fun onSuccess(data: JSONObject) {
                    // The product sits under the "Data" key of the reply. A null main image is
                    // passed on as an empty string.
                    val articolo = Articolo.fromJson(data.getJSONObject("Data"))
                    api.asyncLoadImage(holder.binding.imageView13, articolo.immagineprincipale ?: "")
                }

                // A failed lookup is ignored, so the row keeps its text and whatever image the
                // view already had.
                override fun onFailure(message: String) {
                }
            })
    }

    override fun getItemCount(): Int {
        return articoli.size
    }
}
