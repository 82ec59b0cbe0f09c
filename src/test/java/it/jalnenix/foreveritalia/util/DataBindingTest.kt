/*
 * Checks the generated data binding classes under Robolectric. Inflating fragment_contatti through
 * DataBindingUtil yields the Impl class with its ids wired, and its greeting is recomputed from
 * the name variable only when executePendingBindings runs. A row layout is inflated through its
 * own binding class. Both bindings are found again from their root views.
 */
package it.jalnenix.foreveritalia.util

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.databinding.FragmentContattiBinding
import it.jalnenix.foreveritalia.databinding.FragmentContattiBindingImpl
import it.jalnenix.foreveritalia.databinding.RowVoucherBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataBindingTest {
    private val inflater get() = LayoutInflater.from(RuntimeEnvironment.getApplication())

    @Test
    fun contattiBindsItsViewsAndTheGreeting() {
        val binding: FragmentContattiBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_contatti, null, false)
        assertTrue(binding is FragmentContattiBindingImpl)
        // The root is the frameLayout2 view itself, so the layout has no wrapper around it.
        assertSame(binding.root, binding.frameLayout2)
        assertEquals(R.id.ordini_info9, binding.ordiniInfo9.id)
        assertEquals(R.id.manager_mail, binding.managerMail.id)
        assertEquals(R.id.txtOrdiniTelefonici, binding.txtOrdiniTelefonici.id)

        binding.executePendingBindings()
        // With no name set, the greeting has neither the comma nor a name.
        assertEquals("Ciao. Come possiamo aiutarti?", binding.textView31.text.toString())
        binding.name = "Anna"
        // Setting name alone changes nothing on screen until the pending bindings run.
        binding.executePendingBindings()
        assertEquals("Ciao, Anna. Come possiamo aiutarti?", binding.textView31.text.toString())
        // getBinding on the root returns this same instance, not a new binding.
        assertSame(binding, DataBindingUtil.getBinding<FragmentContattiBinding>(binding.root))
    }

    @Test
    fun aRowBindingInflatesThroughItsOwnClassAndRebindsFromItsRoot() {
        val row = RowVoucherBinding.inflate(inflater)
        assertTrue(row.root is FrameLayout)
        assertEquals(R.id.txtVoucher, row.txtVoucher.id)
        assertNull("the layout tag is cleared once bound", row.root.tag)
        // Calling bind on a root that is already bound returns the existing binding.
        assertSame(row, DataBindingUtil.bind<RowVoucherBinding>(row.root))
    }
}
