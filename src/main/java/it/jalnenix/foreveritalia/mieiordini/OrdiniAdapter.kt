/*
 * Binds each Ordine to a list row showing its total, article count, status and date, and opens
 * DettaglioOrdine when a row is tapped. Rows use a bare ViewHolder, so every bind looks its views
 * up again with findViewById and overwrites each field, since a recycled row still holds the
 * previous order's values.
 */
package it.jalnenix.foreveritalia.mieiordini

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.toDataItaliana
import it.jalnenix.foreveritalia.servercomm.models.Ordine

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 * ordini is the caller's list itself, not a copy, and getItemCount reads its size on each call.
 */
class OrdiniAdapter(val ordini: ArrayList<Ordine>, val context: Context ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View = LayoutInflater.from(context).inflate(R.layout.listaordini_singolo, parent, false)

        // ViewHolder is abstract, so an empty object expression is needed; it caches no child
        // views.
        return object : RecyclerView.ViewHolder(view) {
        }
    }

    override fun getItemCount(): Int {
        return ordini.size

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val ordine = ordini[position]
        with(holder.itemView) {
            findViewById<TextView>(R.id.lblOrdineTotale).text = ordine.totale_fatturato.moneyFormat()

            // Only exactly one article takes the singular, so 0 shows "0 ARTICOLI" and 1 shows "1
            // ARTICOLO".
            if(ordine.articoli.size == 1) {
                findViewById<TextView>(R.id.txtNumArticoli).text = "${ordine.articoli.size} ARTICOLO"
            }
            else {
                findViewById<TextView>(R.id.txtNumArticoli).text = "${ordine.articoli.size} ARTICOLI"
            }
            // Rows are recycled, so the status text and dot are reset first. "Sconosciuto" stays
            // when esito_Ordine is null or its esito is none of the three values below.
            findViewById<TextView>(R.id.txtStatoOrdine).text = "Sconosciuto"
            findViewById<ImageView>(R.id.imageView10).setImageDrawable(null)
            // The three checks cannot overlap because esito equals at most one string; for
            // example, "Lavorazione" sets the status name and the sent dot.
            ordine.esito_Ordine?.let { stato_ordine ->
                if(stato_ordine.esito == "Positivo") {
                    findViewById<TextView>(R.id.txtStatoOrdine).text = stato_ordine.nome
                    findViewById<ImageView>(R.id.imageView10).setImageResource(R.drawable.ordine_confermato_pallino)
                }

                if(stato_ordine.esito == "Lavorazione") {
                    findViewById<TextView>(R.id.txtStatoOrdine).text = stato_ordine.nome
                    findViewById<ImageView>(R.id.imageView10).setImageResource(R.drawable.ordine_inviato_pallino)
                }

                if(stato_ordine.esito == "Negativo") {
                    findViewById<TextView>(R.id.txtStatoOrdine).text = stato_ordine.nome
                    findViewById<ImageView>(R.id.imageView10).setImageResource(R.drawable.ordine_negativo_pallino)
                }
            }


            // The listener is set again on every bind, so a recycled row opens the order it
            // currently shows.
            onClick {
                // "stato" is read from the TextView when tapped, so it carries either the status
                // name or "Sconosciuto"; "esito" is null when the order has no status.
                context.startActivity<DettaglioOrdine>("idordine" to ordine.ID_ordine, "stato" to findViewById<TextView>(R.id.txtStatoOrdine).text, "esito" to ordine.esito_Ordine?.esito )
            }

            findViewById<TextView>(R.id.lblDataOrdine).text = ordine.data.toDataItaliana()

        }
    }
}
