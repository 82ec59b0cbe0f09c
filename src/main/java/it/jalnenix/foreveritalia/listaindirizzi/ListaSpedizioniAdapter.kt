/*
 * RecyclerView adapter that renders each IndirizzoSpedizione as a data-bound row_spedizione row
 * showing the name, a one-line address and a check mark for the default address. It holds the list
 * it was given by reference, so deleteAt removes entries from the list the activity built. Taps
 * are forwarded to the SpedizioneListener, and getItem and deleteAt need positions within the
 * current list.
 */
package it.jalnenix.foreveritalia.listaindirizzi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.databinding.RowSpedizioneBinding
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.IndirizzoSpedizione
import java.util.LinkedList
import org.jetbrains.anko.sdk25.coroutines.onClick

class ListaSpedizioniAdapter(private val ctx: Context, private var data: LinkedList<IndirizzoSpedizione>, private var listener: SpedizioneListener?) : RecyclerView.Adapter<ListaSpedizioniAdapter.ViewHolder>() {
    private val sapi: ServerApi = ServerApi(ctx)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListaSpedizioniAdapter.ViewHolder {
        val binding: RowSpedizioneBinding = DataBindingUtil.inflate<RowSpedizioneBinding>(LayoutInflater.from(parent.context), R.layout.row_spedizione, parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val spedizione = data[position]
        holder.binding.nome.text = spedizione.nome + " " + spedizione.cognome
        // Example: indirizzo "Via Roma", numero_civico 10, CAP 00100, comune "Roma" gives "Via
        // Roma 10, 00100, Roma".
        holder.binding.indirizzo.text = "${spedizione.indirizzo} ${spedizione.numero_civico}, ${spedizione.CAP}, ${spedizione.comune}"
        // GONE rather than INVISIBLE, so rows that are not the default reserve no space for the
        // check.
        holder.binding.predefinitoCheck.visibility = if(spedizione.predefinito) View.VISIBLE else View.GONE
        // Set again on every bind, so a recycled row always reports the address currently bound to
        // it.
        holder.binding.root.onClick {
            listener?.selectIndirizzo(spedizione)
        }
    }


    interface SpedizioneListener {
        fun selectIndirizzo(v: IndirizzoSpedizione)
    }
    class ViewHolder(var binding: RowSpedizioneBinding) : RecyclerView.ViewHolder(binding.root) {
    }

    /**
     * Swaps in a whole new list and redraws every row without item animations.
     */
    fun refresh(data: LinkedList<IndirizzoSpedizione>) {
        this.data = data
        this.notifyDataSetChanged()
    }


    fun getItem(position: Int): IndirizzoSpedizione = data[position]

    /**
     * removeAt throws IndexOutOfBoundsException for a position outside 0 until size;
     * notifyItemRemoved then animates the row out and shifts the later positions up by one.
     */
    fun deleteAt(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }
}
