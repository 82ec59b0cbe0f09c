/*
 * Shows the product list as cards in a staggered grid, filling each card from the shared
 * `articoli` list that the caller owns and changes. Each row shows the price, a thumbnail loaded
 * asynchronously by `ServerApi`, the name, the category with the article code, and the CC points.
 * A tap on a card builds the product arguments once. If the adapter's context is a `HomeActivity`,
 * that activity switches to the product view. Otherwise it starts
 * `ProdottiSingoloVisualizzaActivity`, attaching the third-party `Diretto` as JSON when one
 * exists. After the caller changes the list, it must call `refresh` so the grid is redrawn.
 */
package it.jalnenix.foreveritalia.prodotti

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.generateProductFragmentArgs
import it.jalnenix.foreveritalia.getDirettoContoTerzi
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Articolo
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import it.jalnenix.foreveritalia.toPx

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.LinkedList
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.serialization.json.Json

class ProdottiAdapter(
    private val context: Context,
    private val articoli: LinkedList<Articolo>
) :
        RecyclerView.Adapter<ProdottiAdapter.ViewHolder>()
{
    /**
     * One `ServerApi` serves all rows, so every thumbnail request goes through the same instance.
     */
    private val sapi: ServerApi = ServerApi(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.prodotto_lista, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return articoli.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val articolo = articoli[position]

        holder.prezzo.text = moneyFormat(articolo.prezzo)
        // A recycled holder still shows the previous product's image, so it is cleared before the
        // asynchronous load fills it.
        holder.img.setImageDrawable(null)
        sapi.asyncLoadImage(holder.img, articolo.immagineprincipale_thumb)
        holder.nome.text = articolo.nome
        holder.cat.text = articolo.nomecategoria + " - Art. " + articolo.codice
        // This cast works only while the RecyclerView uses a `StaggeredGridLayoutManager`; with
        // any other layout manager it throws `ClassCastException`.
        val lp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
        // Only the second item is taller, 330 dp instead of 280 dp, so its edges are offset from
        // the cards beside it.
        if (position == 1) {
            lp.height =
                330.toPx.roundToInt() // richiamo le funzioni extra per sapere a quanti pixel corrisponde sullo schermo
        } else {
            lp.height = 280.toPx.roundToInt()
        }
        // A new formatter is built on each bind. With the Italian locale and pattern "0.000",
        // points of 0.5 are shown as "CC  0,500".
        val decimali: NumberFormat = NumberFormat.getInstance(Locale.ITALIAN)
        // `getInstance` is not guaranteed to return a `DecimalFormat`; if it does not, the
        // locale's default formatting is kept.
        if (decimali is DecimalFormat) {
            decimali.applyPattern("0.000")
        }
        holder.cc.text = "CC  " + decimali.format(articolo.punti)
        holder.itemView.setOnClickListener {
            val args = generateProductFragmentArgs(articolo)
            // Inside `HomeActivity` the product opens in place, and the `Diretto` extra is not
            // needed.
            val activity = context as? HomeActivity
            if (activity != null) {
                activity.switchToProdottoSingolo(args)
            } else {
                val intent = Intent(this.context, ProdottiSingoloVisualizzaActivity::class.java)
                intent.putExtras(args)
                val diretto = getDirettoContoTerzi(this.context)
                if (diretto != null)
                    // The `Diretto` is passed as a JSON string under "diretto"; when there is
                    // none, the key is left out.
                    intent.putExtra("diretto", Json.encodeToString(Diretto.serializer(), diretto))
                this.context.startActivity(intent)
            }
        }
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    /**
     * The id is the position, so an item's id changes whenever items before it are added or
     * removed.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Finds each row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.imgProdottoLista)
        val cat: TextView = itemView.findViewById(R.id.txtNomeCategoria)
        val nome: TextView = itemView.findViewById(R.id.txtNomeProdotto)
        val prezzo: TextView = itemView.findViewById(R.id.txtPrezzoProdottoLista)
        val cc: TextView = itemView.findViewById(R.id.textCC)
    }

}
