/*
 * Binds a list of Calendario events to row_evento rows of a RecyclerView. Each bind puts the item
 * into the row's data-binding variable, sets up two optional buttons that open the event's public
 * or reserved link in a browser, and forwards a tap on the whole row to the OnClickEventListner.
 * The list is replaced as a whole through refresh, which redraws every row.
 */
package it.jalnenix.foreveritalia.calendario

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.databinding.RowEventoBinding
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Calendario
import java.util.LinkedList

/**
 * isCliente is fixed when the adapter is created and decides, for every row, whether the
 * reserved-link button can appear.
 */
class CalendarioAdapter(
    private val ctx : Context,
    private var data : LinkedList<Calendario>,
    private var listener: OnClickEventListner,
    val isCliente : Boolean,
) : RecyclerView.Adapter<CalendarioAdapter.ViewHolder>() {

    private val sapi = ServerApi(ctx)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarioAdapter.ViewHolder {
        val binding = DataBindingUtil.inflate<RowEventoBinding>(
            LayoutInflater.from(parent.context),
            R.layout.row_evento,
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return this.data.size
    }

    override fun onBindViewHolder(holder: CalendarioAdapter.ViewHolder, position: Int) {
        val item = data[position]
        holder.binding.calendario = item

        // Rows are recycled, so each bind must set the visibility either way; without the else
        // branch a reused row could keep a button left over from an earlier item.
        if (item.link_pubblico.isNotEmpty()) {
            holder.binding.buttonPub.visibility = View.VISIBLE
            holder.binding.buttonPub.text = item.link_pubblico_label
            // The click listener captures this item and is replaced on every bind, so a recycled
            // button always opens the link of the row's current item.
            holder.binding.buttonPub.setOnClickListener {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(item.link_pubblico))
                ctx.startActivity(browserIntent)
            }
        } else {
            holder.binding.buttonPub.visibility = View.GONE
        }

        // The reserved link is only shown to non-client users
        if (item.link_riservato_idv.isNotEmpty() && !isCliente) {
            holder.binding.buttonIdv.visibility = View.VISIBLE
            holder.binding.buttonIdv.text = item.link_riservato_idv_label
            holder.binding.buttonIdv.setOnClickListener {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(item.link_riservato_idv))
                ctx.startActivity(browserIntent)
            }
        } else {
            holder.binding.buttonIdv.visibility = View.GONE
        }
        // The row listener is also set again on each bind, so the listener always receives the
        // item now shown in the row.
        holder.binding.root.setOnClickListener {
            listener.onCLick(item)
        }
    }

    /**
     * The adapter keeps the caller's list reference rather than a copy; notifyDataSetChanged
     * rebinds all rows because no change details are given.
     */
    fun refresh(data : LinkedList<Calendario>) {
        this.data = data
        notifyDataSetChanged()
    }

    class ViewHolder(var binding : RowEventoBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnClickEventListner {
        fun onCLick(calendario : Calendario)
    }
}
