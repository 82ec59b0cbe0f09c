/*
 * Shows shipping addresses in a list and keeps track of one selected address. update swaps in a
 * new list and preselects the first address marked predefinito. A tap on a row makes that row's
 * address the selection, reports it to the listener and redraws every row. Rows are matched to the
 * selection by ID, so only the row with the same ID gets the yellow stroke background.
 */
package it.jalnenix.foreveritalia.flussoordine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.databinding.RowModSpedizioneBinding
import it.jalnenix.foreveritalia.servercomm.models.IndirizzoSpedizione

import org.jetbrains.anko.sdk25.coroutines.onClick

class IndirizziSpedizioneAdapter(
    private var indirizzi: List<IndirizzoSpedizione>,
    private var listener: IndirizziListener
) : RecyclerView.Adapter<IndirizziSpedizioneAdapter.ViewHolder>() {
    /**
     * Null means no row is highlighted. The constructor leaves it null; only update or a tap sets
     * it.
     */
    var selected: IndirizzoSpedizione? = null
    interface IndirizziListener{
        fun selectIndirizzo(indirizzo: IndirizzoSpedizione)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(RowModSpedizioneBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    fun update(indirizzi: List<IndirizzoSpedizione>){
        this.indirizzi = indirizzi
        // The default becomes the initial selection; with no default there is none.
        this.selected = indirizzi.firstOrNull{it.predefinito}
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = indirizzi[position]
        // INVISIBLE rather than GONE, so the row layout keeps its space whether or not the star
        // shows.
        holder.binding.fieldFav.visibility = if(item.predefinito) View.VISIBLE else View.INVISIBLE
        holder.binding.fieldAddress.text = "${item.indirizzo} ${item.numero_civico}, ${item.CAP}, ${item.comune}"
        holder.binding.fieldName.text = "${item.nome} ${item.cognome}"
        holder.binding.fieldEmail.text = item.email
        holder.binding.fieldPhone.text = item.cellulare
        // Compared by ID, not by object, so a selection still matches after update supplies new
        // objects with the same IDs.
        if(selected?.ID == item.ID)
            holder.binding.container.background = ContextCompat.getDrawable(holder.binding.root.context,R.drawable.round_yellow_stroke)
        else
            holder.binding.container.background = ContextCompat.getDrawable(holder.binding.root.context,R.drawable.round_corner_drawable)
        // Rebinding sets this handler again for the row's current item. notifyDataSetChanged then
        // rebinds every row, which moves the highlight to the tapped address.
        holder.binding.root.onClick {
            selected = item
            listener.selectIndirizzo(item)
            notifyDataSetChanged()
        }

    }

    override fun getItemCount(): Int = indirizzi.size

    inner class ViewHolder(val binding: RowModSpedizioneBinding) : RecyclerView.ViewHolder(binding.root) {

    }

}
