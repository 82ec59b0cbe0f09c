/*
 * Shows notifications in a RecyclerView, picking a layout from each item's read flag and an icon
 * from its numeric type. getItemViewType maps read items to 1 and others to 0, onCreateViewHolder
 * inflates the layout for that value, and onBindViewHolder fills the texts and icon and sets a
 * click handler. A click opens the detail activity, sets the item's letta flag in the shared list
 * and asks for a rebind, so the row switches to the read layout.
 */
package it.jalnenix.foreveritalia.notifiche

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.models.Notifica
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * [RecyclerView.Adapter] that displays a list of [Notifica], with a different layout
 * for read and unread notifications.
 */
class NotificheAdapter(
    private val mValues: ArrayList<Notifica>,
    private val mListener: NotificheFragment.OnListFragmentInteractionListener?,
    ctx: Context
) : RecyclerView.Adapter<NotificheAdapter.ViewHolder>() {

    /**
     * Each icon is loaded once, when the adapter is built, and shared by all rows; the !! throws
     * if a drawable comes back null.
     */
    val notify_pro = ctx.getDrawable(R.drawable.notify_pro)!!
    val notify_add = ctx.getDrawable(R.drawable.notify_add)!!
    val notify_usr = ctx.getDrawable(R.drawable.notify_usr)!!
    val notify_ord = ctx.getDrawable(R.drawable.notify_ord)!!
    val notify_cal = ctx.getDrawable(R.drawable.notify_cal)!!
    val notify_bir = ctx.getDrawable(R.drawable.notify_bir)!!

    // Icon for each notification type
    val notificons = mapOf(
        10 to notify_pro,
        11 to notify_add,
        13 to notify_add,
        21 to notify_usr,
        22 to notify_usr,
        23 to notify_usr,
        24 to notify_usr,
        25 to notify_usr,
        32 to notify_ord,
        31 to notify_ord,
        41 to notify_cal,
        42 to notify_cal,
        61 to notify_cal,
        51 to notify_bir
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The value 1 comes from getItemViewType for read items; any other value, including 0,
        // gets the unread layout.
        if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_notifiche, parent, false)
            return ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_notifiche_nonletta, parent, false)
            return ViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notifica = mValues[position]
        holder.mContentView.text = notifica.titolo
        holder.mDescrizioneView.text = notifica.messaggio
        holder.mDataView.text = notifica.dataora.toString()
        holder.img.apply {
            // A type code missing from notificons, for example 12, falls back to the notify_pro
            // icon.
            setImageDrawable(notificons[notifica.tipo] ?: notify_pro)
        }

        with(holder.mView) {
            // The click handler captures this bind's notifica and position, so it acts on the item
            // shown when the row was bound.
            onClick {
                val i = Intent(holder.mView.context, DettaglioNotificaActivity::class.java)
                i.putExtra("notifica", notifica)
                holder.mView.context.startActivity(i)

                // Because letta is now true, the next getItemViewType call for this position
                // returns 1, and notifyItemChanged then rebinds the row with the read layout.
                notifica.letta = true

                this@NotificheAdapter.notifyItemChanged(position)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = mValues.get(position)

        // Comparing with true means a null letta counts as unread.
        if (item.letta == true) {
            return 1
        } else {
            return 0
        }
    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mContentView: TextView = mView.findViewById<TextView>(R.id.content)

        val mDescrizioneView: TextView = mView.findViewById<TextView>(R.id.descrizione)
        val mDataView: TextView = mView.findViewById<TextView>(R.id.data)

        val img = mView.findViewById<ImageView>(R.id.imageView100)

        /**
         * Adds the row title to the default holder text.
         */
        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }
}
