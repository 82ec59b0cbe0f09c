/*
 * Turns a left swipe on an address row into a confirmed deletion. onSwiped asks for confirmation
 * in an AlertDialog, sends the item's ID to ServerApi.deleteIndirizzoSpedizione, and removes the
 * row from the shared ListaSpedizioniAdapter once the server succeeds. While the row is being
 * dragged, onChildDraw paints a red background and a close icon behind it. Reordering is disabled
 * because the drag flags are 0 and onMove returns false.
 */
package it.jalnenix.foreveritalia.listaindirizzi

import android.content.Context
import android.graphics.Canvas
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator
import org.json.JSONObject

/**
 * Drag flags are 0 and the only swipe direction is LEFT, so right swipes and long-press drags are
 * ignored.
 */
class SwipeToDeleteCallback(adapter: ListaSpedizioniAdapter, private val ctx: Context) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    val mAdapter = adapter

    private var sapi: ServerApi? = null
    init {
        sapi = ServerApi(ctx)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    public fun getCtx() : Context {
        return ctx
    }
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {


        // The position taken at swipe time is reused by both buttons and by the server callback;
        // Cancel, or dismissing the dialog, rebinds that row, which brings the swiped view back
        // into place.
        val position = viewHolder.adapterPosition
        AlertDialog.Builder(ctx)
            .setTitle("Attenzione")
            .setMessage("Vuoi veriamente cancellare questo indirizzo?\n\n" + mAdapter.getItem(position))
            // Specifing a listener allows you to take an action before dismissing the dialog.
            // The dialog is automatically dismissed when a dialog button is clicked.
            .setPositiveButton(android.R.string.yes) { dialog, which ->
                sapi?.deleteIndirizzoSpedizione(object : ApiCallComplete {
                    override fun onSuccess(data: JSONObject) {
                        Toast.makeText(ctx, "Indirizzo eliminato", Toast.LENGTH_SHORT).show()
                        // The local row is removed only after the server confirms, so the list
                        // never drops an address the server still holds.
                        mAdapter.deleteAt(position)
                        mAdapter.notifyDataSetChanged()
                    }

                    override fun onFailure(message: String) {
                        Toast.makeText(ctx, "Impossibile eliminare: $message", Toast.LENGTH_SHORT).show()
                    }

                }, id = mAdapter.getItem(position).ID.toString()
                )


            }

            .setNegativeButton(android.R.string.no) { dialog, which ->
                mAdapter.notifyItemChanged(position)
            }
            .setOnCancelListener { mAdapter.notifyItemChanged(position) }
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        // The decorator paints onto the canvas beneath the row; super.onChildDraw then shifts the
        // row by dX so the red background and icon show through the gap.
        RecyclerViewSwipeDecorator.Builder(ctx, c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            .addBackgroundColor(ContextCompat.getColor(ctx, R.color.red))
            .addActionIcon(R.drawable.ic_close)
            .create()
            .decorate()

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
