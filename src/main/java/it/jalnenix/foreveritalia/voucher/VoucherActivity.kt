/*
 * Shows the user's vouchers from the server and returns the tapped one to the activity that
 * started this one. onCreate binds the layout and wires the back button. Every onResume shows the
 * spinner and asks ServerApi for the list, and the callback fills the list, toggles the empty-list
 * text and hides the spinner. The adapter is built on the first answer and only refreshed after
 * that. Tapping a row sets result code 200 with ID_voucher under "VOUCHER" and the voucher text
 * under "CODE", then finishes.
 */
package it.jalnenix.foreveritalia.voucher

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.databinding.ActivityVoucherBinding
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.Voucher

import java.util.LinkedList

import org.json.JSONException
import org.json.JSONObject

class VoucherActivity : AppCompatActivity() {




    private lateinit var binding : ActivityVoucherBinding

    private val client = ServerApi(this)



    /**
     * Stays null until the first successful answer; its null check decides whether the list view
     * is set up or only given new data.
     */
    private var adapter : VoucherAdapter? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_voucher)

        // Both the support and the framework action bar are hidden, whichever one the theme
        // provides.
        supportActionBar?.hide()
        actionBar?.hide()

        findViewById<ImageButton>(R.id.imageButton2).setOnClickListener {
            onBackPressed()
        }
    }



    /**
     * Runs each time the activity comes back to the front, so the list is fetched anew on every
     * return.
     */
    override fun onResume() {
        super.onResume()

        val cback = object: ApiCallComplete {
            override fun onSuccess(data: JSONObject) {

                val tmp = LinkedList<Voucher>()
                try {
                    val arr = data.getJSONArray("Data")
                    for( index in 0 until arr.length()) {
                        val x = arr.getJSONObject(index)
                        val item = Voucher.fromJson(x)
                        tmp.add(item)
                    }

                    // The empty-list text shows only when no voucher was parsed: 0 items gives
                    // VISIBLE, 3 items gives GONE.
                    findViewById<TextView>(R.id.textView8).visibility = if( !tmp.isEmpty()) View.GONE else View.VISIBLE

                    if( adapter == null) {
                        // Nothing else here calls setResult, so leaving by the back button returns
                        // no result.
                        adapter = VoucherAdapter(this@VoucherActivity.baseContext, tmp, object: VoucherAdapter.VoucherListener{
                            override fun selectVoucher(v: Voucher) {
                                val result = Intent()
                                result.putExtra("VOUCHER", v.ID_voucher)
                                result.putExtra("CODE", v.voucher)
                                setResult(200, result)
                                finish()
                            }

                        })

                        binding.recyclerView.layoutManager = LinearLayoutManager(this@VoucherActivity.baseContext)
                        binding.recyclerView.adapter = adapter
                    }
                    else {
                        adapter?.refresh(tmp)
                    }

                    // Reached only when every item parsed; after a JSONException the spinner stays
                    // visible.
                    binding.spinner.visibility = View.GONE
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }

            }

            override fun onFailure(message: String) {
                Log.e("VOUCHERS", message)
                binding.spinner.visibility = View.GONE
                Toast.makeText(this@VoucherActivity, message, Toast.LENGTH_LONG).show()
            }

        }

        binding.spinner.visibility = View.VISIBLE
        client.getVoucher(cback)
    }

}
