/*
 * Shows LinkSponsor entries as rows, each with a label and link text, and lets the user share a
 * row's link through the system share chooser when the row is tapped. The owning screen creates
 * the adapter with a context and a first list, and later calls refresh to replace that list. The
 * same context inflates the rows and starts the chooser.
 */
package it.jalnenix.foreveritalia.Sponsor

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.models.LinkSponsor

/**
 * Mgt: List of links in a RecyclerView
 */

class SponsorAdapter(private val context: Context, private var links: List<LinkSponsor>) : RecyclerView.Adapter<SponsorAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.row_sponsor, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return links.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only indexes in 0 until links.size reach here, because getItemCount reports that size.
        val link = links[position]

        holder.label.text = link.label
        holder.textLink.text = link.link

        // Each bind sets a new listener that holds this row's link, so a recycled row shares the
        // link it now shows.
        holder.itemView.setOnClickListener {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL")
            shareIntent.putExtra(Intent.EXTRA_TEXT, link.link)
            context.startActivity(Intent.createChooser(shareIntent, "Share URL"))
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val label: TextView = itemView.findViewById(R.id.textLabel)
        val textLink: TextView = itemView.findViewById(R.id.textLink)
    }

    fun refresh(links: List<LinkSponsor>) {
        // The whole list is replaced rather than merged, so every row is redrawn.
        this.links = links

        notifyDataSetChanged()
    }

    /**
     * Ids follow position, so after refresh a position keeps its id even if it now holds another
     * link.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
