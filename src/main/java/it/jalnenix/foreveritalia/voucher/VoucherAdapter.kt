/*
 * Binds a list of Voucher items to row_voucher rows for a RecyclerView and reports a tapped row's
 * voucher to an optional listener. The owner passes a new list through refresh, which redraws
 * every row.
 */
package it.jalnenix.foreveritalia.voucher

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.databinding.RowVoucherBinding
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Voucher

import java.util.LinkedList

import org.jetbrains.anko.sdk25.coroutines.onClick

class VoucherAdapter(private val ctx: Context,
                     private var data: LinkedList<Voucher>,
                     private var listener : VoucherListener?): RecyclerView.Adapter<VoucherAdapter.ViewHolder>() {


    interface VoucherListener{
        fun selectVoucher(v: Voucher)
    }


    private val sapi = ServerApi(ctx)

    class ViewHolder(var binding: RowVoucherBinding) : RecyclerView.ViewHolder(binding.root) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val binding = DataBindingUtil.inflate<RowVoucherBinding>(LayoutInflater.from(parent.context),
                R.layout.row_voucher, parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val p = data[position]
        holder.binding.txtTitle.text = p.caratteristiche
        holder.binding.txtDesc.text = p.requisiti
        holder.binding.txtVoucher.text = p.voucher

        // The handler is set again on every bind, so a recycled row reports the voucher it now
        // shows. With a null listener the tap does nothing.
        holder.binding.root.onClick {
            listener?.selectVoucher(p)
        }

    }


    /**
     * Keeps the given list itself rather than a copy. notifyDataSetChanged redraws all rows, since
     * no finer change is known.
     */
    fun refresh( data: LinkedList<Voucher>) {
        this.data = data;
        notifyDataSetChanged();
    }
}
