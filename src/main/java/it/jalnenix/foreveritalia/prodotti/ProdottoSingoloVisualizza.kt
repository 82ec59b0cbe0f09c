/*
 * Shows one product whose details all come from the fragment's arguments bundle and lets the user
 * add it to the cart. onViewCreated fills the image, texts, points and price, then wires three
 * buttons that share the mutable qta: add and remove change it, and buy sends its current value to
 * ServerApi.addCarrello. The reply re-enables the buy button and, on success, raises the home
 * activity's cart badge by that quantity. Every view lookup goes through requireView(), so this
 * work needs the inflated layout.
 */
package it.jalnenix.foreveritalia.prodotti

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class ProdottoSingoloVisualizza : Fragment() {
    private var sapi: ServerApi? = null

    /**
     * Replaced by the minimum quantity in onViewCreated before any button can read it.
     */
    var qta = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        return inflater.inflate(R.layout.prodotto, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        sapi = ServerApi(activity)
        sapi!!.asyncLoadImage(requireView().findViewById<ImageView>(R.id.imgProdottoSingolo), arguments?.getString("immagine") )
        requireView().findViewById<TextView>(R.id.txtNomeProdottoSingolo).text = arguments?.getString("nome")
        // Html.fromHtml parses the HTML description, and toString keeps only its plain characters.
        requireView().findViewById<TextView>(R.id.txtDescrizioneProdotto).text = Html.fromHtml(arguments?.getString("descr")).toString()
        requireView().findViewById<TextView>(R.id.txtCategoria).text = arguments?.getString("categoria") + " - Art. " + arguments?.getString("codice")

        // Italian locale with pattern 0.000 gives three decimals and a comma separator, so 1.5
        // points print as CC 1,500.
        val df = NumberFormat.getInstance(Locale.ITALIAN)
        (df as? DecimalFormat)?.applyPattern("0.000")
        requireView().findViewById<TextView>(R.id.textCC).text = "CC "+df.format(arguments?.getDouble("punti"))
        // Without arguments, or without an mqta key, the minimum is 0, so qta starts at 0 and the
        // add and remove buttons leave it there.
        val mqta = arguments?.getInt("mqta")?:0


        requireView().findViewById<Button>(R.id.btAcquista).setOnClickListener {
            // Stays disabled until the server replies, so further taps send no more requests
            // meanwhile.
            requireView().findViewById<Button>(R.id.btAcquista).isEnabled = false
            // The reply may come after the user left this page: the activity is taken now, and
            // the button is enabled again only while the view is there.
            val act = requireActivity()
            sapi!!.addCarrello(object : ApiCallComplete{
                override fun onSuccess(data: JSONObject) {
                    Toast.makeText(act, "Prodotto aggiunto al carrello", Toast.LENGTH_LONG).show()
                    view?.findViewById<Button>(R.id.btAcquista)?.isEnabled = true
                    (act as? HomeActivity)?.incrementCartBadge(qta)
                }

                override fun onFailure(message: String) {
                    Toast.makeText(act, message, Toast.LENGTH_LONG).show()
                    view?.findViewById<Button>(R.id.btAcquista)?.isEnabled = true
                }

            }, arguments?.getInt("itemid")?:-1, qta)
        }


        qta = mqta

        // the quantity changes in steps of the minimum quantity
        requireView().findViewById<Button>(R.id.btAdd).onClick {
            qta += mqta
            requireView().findViewById<TextView>(R.id.txtQTA).text = qta.toString()
        }
        requireView().findViewById<Button>(R.id.btRemove).onClick {
            // Never goes below mqta: with mqta 3, qta 6 becomes 3, and qta 3 stays 3.
            if (qta > mqta) qta -= mqta
            requireView().findViewById<TextView>(R.id.txtQTA).text = qta.toString()
        }
        // Price for the starting quantity: a unit price of 12.5 with mqta 2 passes 25.0 to
        // displayprezzo.
        displayprezzo((arguments?.getFloat("prezzo")?:0f)*qta)
        requireView().findViewById<TextView>(R.id.txtQTA).text = qta.toString()

        // When homeActivity() returns an activity, displayHomeMenuLight(false) is called and the
        // product name and url go to setShareMode.
        homeActivity()?.let {
            it.displayHomeMenuLight(false)
            it.setShareMode(arguments?.getString("nome"), arguments?.getString("url"))
        }
    }

    private fun displayprezzo(prezzo: Float) {
        requireView().findViewById<TextView>(R.id.txtPrezzo).text = prezzo.moneyFormat()
    }
}
