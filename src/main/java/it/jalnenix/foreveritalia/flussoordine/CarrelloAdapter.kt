/*
 * Shows cart articles in a RecyclerView, one row per ArticoloCarrello, with name, quantity,
 * formatted total and image. Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder. Each row's plus and minus buttons pass its article to the CartEvents listener
 * in eventHandler. The adapter never changes mValues itself.
 */
package it.jalnenix.foreveritalia.flussoordine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.ArticoloCarrello

import org.jetbrains.anko.sdk25.coroutines.onClick

class CarrelloAdapter (private val ctx: Context,
                       private val mValues: List<ArticoloCarrello>)  :RecyclerView.Adapter<CarrelloAdapter.ViewHolder>() {


    /**
     * While this is null, taps on plus and minus do nothing.
     */
    var eventHandler: CartEvents? = null
    /**
     * One ServerApi per adapter, reused for every row's image load.
     */
    private val sapi = ServerApi(ctx)



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.carrelloitem, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val carrello = mValues[position]
        holder.nomeprod.text = carrello.nome
        holder.qta.text = carrello.quantita.toString()
        holder.rem.isEnabled = carrello.rimovibile
        // Adding is allowed only while one more quantity step still fits in stock.
        // With quantity 4 and a step of 2, add stays enabled at stock 6 (4 + 2 ≤ 6) but is
        // disabled at stock 5.
        holder.add.isEnabled = carrello.quantita + carrello.moltiplicatore_quantita <= carrello.giacenza
        holder.prezzo.text = moneyFormat(carrello.totale)
        sapi.asyncLoadImage( holder.img,carrello.immagine)

        // Binding sets a new click listener that replaces the old one, so a recycled row always
        // reports the article bound to it most recently.
        holder.add.onClick {
            if (eventHandler!= null) {
                eventHandler?.onAdd(carrello)
            }
        }
        holder.rem.onClick {
            if (eventHandler!= null) {
                eventHandler?.onRemove(carrello)
            }
        }

    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Child views are looked up once per holder and reused across binds.
     */
    inner class ViewHolder (val mView: View) : RecyclerView.ViewHolder(mView) {
        var img: RoundedImageView = mView.findViewById(R.id.imgProdotto)
        var nomeprod: TextView = mView.findViewById(R.id.txtNomeProdotto)
        var qta: TextView = mView.findViewById(R.id.txtQTA)
        var prezzo: TextView = mView.findViewById(R.id.txtPrezzo)
        var add: ImageButton = mView.findViewById(R.id.btAdd)
        var rem: ImageButton = mView.findViewById(R.id.btRem)
    }


    interface CartEvents {
        fun onAdd(i: ArticoloCarrello)
        fun onRemove(i: ArticoloCarrello)
    }

}
