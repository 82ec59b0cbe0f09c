/*
 * Shows search results for an ACTION_SEARCH intent. Only a searchtype extra equal to
 * R.id.elencoProdotti puts an ElencoProdotti fragment into frameSearch, with the query attached.
 * Any other type, including the -1 default when the extra is missing, leaves the frame empty. The
 * toolbar always has its titles cleared and gets a back arrow that closes the screen.
 */
package it.jalnenix.foreveritalia

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import it.jalnenix.foreveritalia.prodotti.ElencoProdotti

class SearchResultsActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_results)

        // A null action compares unequal here, and the comparison is case-sensitive.
        if (intent.action.equals(Intent.ACTION_SEARCH, false)) {
            val searchtype = intent.getIntExtra("searchtype", -1)
            val query = intent.getStringExtra(SearchManager.QUERY)
            when (searchtype) {
                (R.id.elencoProdotti) ->  {
                    val ep: Fragment = ElencoProdotti()
                    ep.arguments = Bundle()
                    // The query can be null if the intent carries none; it is passed to the
                    // fragment under the key "search".
                    ep.requireArguments().putString("search", query)
                    supportFragmentManager.beginTransaction().replace(R.id.frameSearch, ep).commit()
                }
            }
        }
        val tb = findViewById<ForeverToolBar>(R.id.toolbar)
        tb?.apply {
            title = ""
            subtitle = ""
        }
            findViewById<ForeverToolBar>(R.id.toolbar)
                .setNavigationIcon(
                    resources.getDrawable(
                        R.drawable.ic_action_left_arrow3x
                    )
                )
            findViewById<ForeverToolBar>(R.id.toolbar)
                .setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Overridden to finish directly, so both the toolbar arrow and the system back button simply
     * close this screen.
     */
    override fun onBackPressed() {
        finish()
    }
}
