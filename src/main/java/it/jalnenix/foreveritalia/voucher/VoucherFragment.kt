/*
 * Shows the voucher list inside the home screen without letting a voucher be picked. onCreateView
 * inflates the layout into binding. Each onResume shows the spinner and asks ServerApi for the
 * vouchers, and the callback parses them and either builds the adapter or refreshes it. Both
 * callbacks check that the view still exists, since the answer can arrive after it is destroyed.
 */
package it.jalnenix.foreveritalia.voucher

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.databinding.FragmentVoucherBinding
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Voucher

import java.util.LinkedList

import org.json.JSONException
import org.json.JSONObject

class VoucherFragment : Fragment() {


    // Built on first use: when the fragment is constructed it has no context yet.
    private val client by lazy { ServerApi(requireContext()) }

    private var adapter : VoucherAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Calls displayHomeMenuLight(false) on the host returned by homeActivity(), and skips the
        // call when that is null.
        homeActivity()?.displayHomeMenuLight(false)

    }


    /**
     * onCreateView runs before this, so binding is set by the time the spinner is shown.
     */
    override fun onResume() {
        super.onResume()

        val cback = object: ApiCallComplete {


            override fun onSuccess(data: JSONObject) {
                if (view == null) return

                val tmp = LinkedList<Voucher>()
                try {
                    val arr = data.getJSONArray("Data")
                    for( index in 0 until arr.length()) {
                        val x = arr.getJSONObject(index)
                        val item = Voucher.fromJson(x)
                        tmp.add(item)
                    }


                    // A view made anew (back from the back stack) has a list without an adapter.
                    if( adapter == null || binding.recyclerView.adapter == null) {

                        // The listener is null, so rows here show vouchers but tapping one has no
                        // effect.
                        adapter = VoucherAdapter(requireContext(), tmp,null)

                        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
                        binding.recyclerView.adapter = adapter
                    }
                    else {
                        adapter?.refresh(tmp)
                    }

                    // Unlike VoucherActivity, no empty-list text is shown; an empty answer just
                    // leaves an empty list.
                    binding.spinner.visibility = View.GONE
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }

            }

            override fun onFailure(message: String) {
                // The error is logged before the view check, so it is recorded even when the view
                // is gone.
                Log.e("VOUCHERS", message)
                if (view == null) return
                binding.spinner.visibility = View.GONE
                Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
            }

        }

        binding.spinner.visibility = View.VISIBLE
        client.getVoucher(cback)
    }


    /**
     * Reassigned on each onCreateView. After the view is rebuilt, it points at the new list while
     * adapter still holds the old one.
     */
    private lateinit var binding : FragmentVoucherBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_voucher, container, false)


        return binding.root
    }


}
