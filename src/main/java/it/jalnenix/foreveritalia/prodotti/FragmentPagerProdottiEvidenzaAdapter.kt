/*
 * Feeds a pager of featured products, one ProdottoSingoloHome page per Articolo, with the
 * product's fields passed in its arguments.
 */
package it.jalnenix.foreveritalia.prodotti

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import it.jalnenix.foreveritalia.moneyFormat
import it.jalnenix.foreveritalia.servercomm.models.Articolo

import java.util.ArrayList

class FragmentPagerProdottiEvidenzaAdapter(fm: FragmentManager, val prodotti: ArrayList<Articolo>): FragmentPagerAdapter(fm)
{
    /**
     * Indexes prodotti directly, so position must be below getCount.
     */
    override fun getItem(position: Int): Fragment
    {
        val args = Bundle()
        args.putString("titolo", prodotti[position].nome)
        args.putString("descrizione", prodotti[position].descrizione)
        args.putString("immagine", prodotti[position].immagineprincipale)
        // "tot" and "idx" let each page know its place among the pages.
        args.putInt("tot", prodotti.size)
        args.putInt("idx", position)
        // The price is sent already formatted by moneyFormat, as a string.
        args.putString("prezzo", moneyFormat(prodotti[position].prezzo))

        val page = ProdottoSingoloHome()
        page.arguments = args

        return page
    }

    override fun getCount(): Int
    {
        return prodotti.size
    }
}
