/*
 * Turns a list of order items into RecyclerView rows for the order detail screen. Each row is
 * inflated from dettaglioordine_singolo. Every bind looks its views up by id and writes the price,
 * the category with the item code, and the name with any quantity. It then hands the thumbnail to
 * the ServerApi to load asynchronously.
 */
package it.jalnenix.foreveritalia.mieiordini

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.ArticoloOrdine

import java.util.ArrayList

import kotlin.math.roundToInt

/**
 * One row per ArticoloOrdine in articoli; the count and each bind read this list directly.
 */
class ArticoliOrdineAdapter(val articoli:ArrayList<ArticoloOrdine>,val context: Context, var sapi: ServerApi):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.dettaglioordine_singolo, parent,false)
        // The holder is an empty anonymous subclass that keeps no view references, so
        // onBindViewHolder must call findViewById on itemView for every field it fills.
        return object:RecyclerView.ViewHolder(view){

        }
    }

    override fun getItemCount(): Int {
        return articoli.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val articolo = articoli.get(position)
        holder.itemView.apply {
            findViewById<TextView>(R.id.lblPrezzoArticolo).text = moneyFormat(articolo.totale)
            findViewById<TextView>(R.id.txtCategoriaArticolo).text = articolo.nomecategoria + " - Art. " + articolo.codice
            sapi.asyncLoadImage(findViewById(R.id.imgProdottoOrdine),articolo.immagineprincipale_thumb)
            // Quantity is a Double compared exactly with 1.0, and any other value appends the
            // rounded count: 2.0 gives "name x 2", and 2.5 rounds up to "x 3".
            if(articolo.quantita != 1.0){
                findViewById<TextView>(R.id.lblNomeArticolo).text = articolo.nome + " x " + articolo.quantita.roundToInt()
            }else{
                findViewById<TextView>(R.id.lblNomeArticolo).text = articolo.nome 
            }
        }
    }
}
