/*
 * Shows one product page with its image, title and plain-text description, plus a `Pallini`
 * indicator set from the arguments "tot" and "idx". All content comes from the fragment's
 * arguments, read once the view exists.
 */
package it.jalnenix.foreveritalia.prodotti

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import it.jalnenix.foreveritalia.Pallini
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ServerApi

import org.jsoup.Jsoup

class ProdottoSingoloHome : Fragment() {
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.prodottosingolo_frag_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sapi = ServerApi(context)
        // `this.view` is the view just created, so it is set here.
        var iv: ImageView? = this.view!!.findViewById(R.id.imgProdotto)
        sapi.asyncLoadImage(iv, this.arguments?.getString("immagine"))
        var tv: TextView = this.view!!.findViewById(R.id.textTitle)
        tv.text = this.arguments?.getString("titolo")
        tv = this.view!!.findViewById(R.id.txtDescr)
        // Jsoup parses the description and drops its tags, so "<p>Gel &amp; crema</p>" becomes
        // "Gel & crema".
        tv.text = Jsoup.parse(this.arguments?.getString("descrizione").toString()).text()
        val pal: Pallini = this.view!!.findViewById(R.id.pallini2)
        // The `!!` throws if the fragment has no arguments. A missing "tot" or "idx" key gives 0,
        // because `Bundle.getInt` returns 0 by default.
        pal.setNumpallini(arguments?.getInt("tot")!!)
        pal.setAttivo(arguments?.getInt("idx")!!)
    }
}
