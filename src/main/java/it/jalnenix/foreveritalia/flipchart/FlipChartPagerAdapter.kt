/*
 * Turns each FlipChart in the host fragment's articoli list into one SingleFlipChartFragment page.
 * It copies the chart's fields into an argument bundle and reports the list size as the page
 * count. It uses the host's child fragment manager, so the pages belong to the host fragment.
 */
package it.jalnenix.foreveritalia.flipchart

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

class FlipChartPagerAdapter(private val flipChartFragment: FlipChartFragment) : FragmentStatePagerAdapter(flipChartFragment.childFragmentManager) {
    override fun getItem(position: Int): Fragment {

        val singola = SingleFlipChartFragment()
        val bundle = Bundle()

        val chart = flipChartFragment.articoli[position]
        // These keys, including "exceprt", must match the ones SingleFlipChartFragment reads.
        bundle.putString("immagine", chart.immagine)
        bundle.putString("titolo", chart.title)
        bundle.putString("exceprt", chart.excerpt)
        bundle.putString("content", chart.content)
        bundle.putString("id", chart.id)

        singola.arguments = bundle

        return singola
    }

    override fun getCount(): Int {
        return flipChartFragment.articoli.size
    }
}
