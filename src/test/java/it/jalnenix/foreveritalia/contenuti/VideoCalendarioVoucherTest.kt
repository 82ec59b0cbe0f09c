/*
 * Robolectric tests that log in, open the video, calendar and voucher screens from the home
 * activity's buttons, and check what each screen shows against the stub backend's data. Each test
 * drives views, menu items and the navigation controller, then waits for the asynchronous loads to
 * finish before it asserts. The video tests share videoFragment to reach a VideoFragment that
 * already holds videos. The calendar tests share calendar, tapDay and rows to open the calendar,
 * simulate a day tap and read the bound event rows. Two tests stop the stub server to check that
 * failed loads leave no spinner behind, and they restore the backend afterwards.
 */
package it.jalnenix.foreveritalia.contenuti

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.tabs.TabLayout
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.servercomm.models.Video
import it.jalnenix.foreveritalia.video.VideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.text.SimpleDateFormat

/**
 * Robolectric supplies activities, views and the main looper inside a JVM test.
 */
@RunWith(RobolectricTestRunner::class)
class VideoCalendarioVoucherTest {

    /**
     * Opens the video screen from its home button and returns the fragment only once its list is
     * filled, so callers can index videos straight away.
     */
    private fun videoFragment(home: HomeActivity): VideoFragment {
        home.findViewById<Button>(R.id.btnVideo).performClick()
        return waitFor {
            // The nav host's child manager holds the current destination. The safe cast and takeIf
            // give null while another destination is shown or the list is still empty, and that
            // keeps the wait going.
            home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment
                .let { it as? VideoFragment }?.takeIf { it.videos.isNotEmpty() }
        }
    }

    @Test
    fun videoPagerShowsTheVideosAndSharesTheCurrentOne() {
        val home = loginHome("idv", "idv123").get()
        val fragment = videoFragment(home)
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.viewPager)
        // The stub data holds six videos, so the pager has six pages.
        assertEquals(6, pager.adapter!!.count)
        // Waits for the first video's title so that the share action below reads a settled current
        // item.
        waitFor { fragment.requireView().findViewById<TextView>(R.id.txtTitoloVideo)?.text?.toString() == "Il gel da bere" }
        // The share item starts a chooser; the real send intent is nested in its EXTRA_INTENT, and
        // that intent's EXTRA_TEXT is the shared link.
        fun shared(): String? {
            shadowOf(home).clickMenuItem(R.id.menu_share)
            return shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        }
        assertEquals(fragment.videos[0].url, shared()) // not its neighbour, built alongside it
        // Moving to page 2 must switch the shared link to the third video's URL.
        pager.currentItem = 2
        assertEquals(fragment.videos[2].url, shared())
    }

    @Test
    fun pagingNearTheEndAsksForTheNextOffset() {
        val fragment = videoFragment(loginHome("idv", "idv123").get())
        // Six videos, fewer than a page: the next page (offset 6) is empty. Asking again from 0 would
        // append the same six.
        fragment.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        // Item 3 of six is near the end, which asks for the next page. Once loadingMore is false,
        // ids 1 to 6 must each appear once. They are sorted so that load order does not matter,
        // and a repeat load from offset 0 would show up here as duplicates.
        waitFor { !fragment.loadingMore }
        assertEquals(listOf(1, 2, 3, 4, 5, 6), fragment.videos.map { it.id }.sorted())
    }

    @Test
    fun aFailedLoadHidesTheSpinner() {
        val home = loginHome("idv", "idv123").get()
        // Stopping the server after login makes both the video load and the voucher load fail.
        StubServer.stop()
        // The finally block brings the backend back so that later tests still have a server, even
        // if a wait here throws.
        try {
            home.findViewById<Button>(R.id.btnVideo).performClick()
            waitFor { home.findViewById<View>(R.id.progressBar)?.visibility == View.GONE }
            // Jumps straight to the voucher destination by its switch action; that screen's
            // spinner must also end up GONE.
            home.findNavController(R.id.nav_host_fragment).navigate(R.id.switchVoucher)
            waitFor { home.findViewById<View>(R.id.spinner)?.visibility == View.GONE }
        } finally {
            TestApp.backend()
        }
    }

    @Test
    fun aCategoryFromTheFilterBarReloadsFromZero() {
        val home = loginHome("idv", "idv123").get()
        val fragment = videoFragment(home)
        shadowOf(home).clickMenuItem(R.id.app_filter) // shows the bar; its first tab is "Prodotti"
        // With the first tab, Prodotti, only the two videos of that type remain.
        waitFor { fragment.videos.size == 2 }
        assertTrue(fragment.videos.all { it.tipologia == "Prodotti" })
        val tabs = fragment.requireView().findViewById<TabLayout>(R.id.tabLayoutCategorie)
        tabs.getTabAt(2)!!.select() // "Eventi"
        // After a tab is selected, exactly one title must be left; a reload that added to the old
        // list would not match this.
        waitFor { fragment.videos.map { it.titolo } == listOf("Convention in diretta") }
        shadowOf(home).clickMenuItem(R.id.app_filter) // hides the bar: every video again
        // Turning the filter bar off reloads all six videos.
        waitFor { fragment.videos.size == 6 }
    }

    @Test
    fun aMediaVideoPlaysAndItsRelatedVideosLeaveItOut() {
        val home = loginHome("idv", "idv123").get()
        val fragment = videoFragment(home)
        val nav = home.findNavController(R.id.nav_host_fragment)
        // Related videos are three drawn at random: open the page a few times.
        var first: ExoPlayer? = null
        // Pass 0 opens the player from the play button. Passes 1 to 3 navigate the screen to
        // itself for video 1. Each pass expects three related items, none of them with id 1, so
        // the random pick is checked four times.
        repeat(4) {
            if (it == 0) waitFor { fragment.view?.findViewById<ImageView>(R.id.imgPlay) }.performClick()
            else nav.navigate(R.id.action_videoSingoloVisualizza_self, Bundle().apply {
                putString("videourl", "https://files.example/video/gel.mp4"); putString("id", "1") })
            val related = waitFor { home.findViewById<ListView>(R.id.relatedList)?.adapter?.takeIf { it.count > 0 } }
            assertEquals(3, related.count)
            assertTrue((0 until 3).none { (related.getItem(it) as Video).id == 1 })
            // Keeps the first page's ExoPlayer so the test can later check that its playback
            // thread has ended.
            if (it == 0) first = (home.findViewById<FrameLayout>(R.id.videoFrame).getChildAt(0) as PlayerView).player as ExoPlayer
        }
        waitFor { !first!!.playbackLooper.thread.isAlive } // the pages left behind released their players
        val frame = home.findViewById<FrameLayout>(R.id.videoFrame)
        // The page on top still has a player attached.
        assertTrue((frame.getChildAt(0) as PlayerView).player != null)
        // A related video opens the same screen with its own arguments.
        val list = home.findViewById<ListView>(R.id.relatedList)
        val chosen = list.adapter.getItem(0) as Video
        // performItemClick needs a row view, so the adapter makes one for position 0. The screen
        // must then show the chosen video's title.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        waitFor { home.findViewById<TextView>(R.id.txtTitoloVideo)?.text?.toString() == chosen.titolo }
    }

    @Test
    fun aWebVideoOpensItsEmbedPageInTheWebView() {
        val home = loginHome("idv", "idv123").get()
        videoFragment(home)
        // Opens the single-video screen with a watch URL that carries an extra time parameter.
        home.findNavController(R.id.nav_host_fragment).navigate(R.id.action_videoFragment_to_videoSingoloVisualizza, Bundle().apply {
            putString("videourl", "https://www.youtube.com/watch?v=abcdefghijk&t=10"); putString("id", "2"); putString("titolo", "La nostra storia") })
        val web = waitFor { home.findViewById<FrameLayout>(R.id.videoFrame)?.getChildAt(0) as? WebView }
        // Only the 11-character video id is carried into the embed URL. The t=10 parameter is
        // dropped, and rel and showinfo are set to 0.
        assertEquals("https://www.youtube.com/embed/abcdefghijk?rel=0&showinfo=0", shadowOf(web).lastLoadedUrl)
    }

    /**
     * Logs in as the given user, opens the calendar and returns once the calendar view is visible.
     */
    private fun calendar(user: String, pass: String): HomeActivity {
        val home = loginHome(user, pass).get()
        home.findViewById<Button>(R.id.btnCalendario).performClick()
        waitFor { home.findViewById<CompactCalendarView>(R.id.calendarView)?.takeIf { it.visibility == View.VISIBLE } }
        return home
    }

    @Test
    fun leavingTheCalendarBeforeItLoadsIsHarmless() {
        // This test has no assertion; it fails only if opening the calendar and leaving before the
        // load ends throws.
        openAndLeave(loginHome("idv", "idv123").get(), R.id.switchCalendar)
    }

    /** Taps a day: hands it to the listener the fragment gave the calendar, as the calendar's tap does. */
    private fun tapDay(home: HomeActivity, day: String) {
        val view = home.findViewById<CompactCalendarView>(R.id.calendarView)
        // CompactCalendarView keeps its listener in a private controller field, so reflection is
        // used to reach it. These lookups depend on the library's internal field names.
        val controller = CompactCalendarView::class.java.getDeclaredField("compactCalendarController").apply { isAccessible = true }.get(view)
        val listener = controller.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(controller)
        (listener as CompactCalendarView.CompactCalendarViewListener).onDayClick(SimpleDateFormat("yyyy-MM-dd").parse(day)!!)
    }

    /**
     * Lays the list out so that every position has a bound holder, then returns the item views.
     * The !! throws if any row was not laid out.
     */
    private fun rows(home: HomeActivity): List<View> {
        val list = home.findViewById<RecyclerView>(R.id.reciclerView)
        layout(list)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun calendarMarksEventsAndListsTheTappedDay() {
        val home = calendar("idv", "idv123")
        val view = home.findViewById<CompactCalendarView>(R.id.calendarView)
        assertEquals(1, view.getEvents(SimpleDateFormat("yyyy-MM-dd").parse("2027-02-03")!!).size) // reserved, shown to an IDV
        // This day holds one event in the stub data, so single() below fails if the day shows zero
        // rows or more than one.
        tapDay(home, "2027-03-10")
        val row = rows(home).single()
        assertEquals(View.GONE, home.findViewById<TextView>(R.id.textViewEmpty).visibility)
        // The public button reads Dettagli, and this IDV user sees the IDV button. Clicking it
        // starts an activity for the event's IDV link.
        assertEquals("Dettagli", row.findViewById<Button>(R.id.buttonPub).text.toString())
        val idv = row.findViewById<Button>(R.id.buttonIdv)
        assertEquals(View.VISIBLE, idv.visibility)
        idv.performClick()
        assertEquals("https://store.example/eventi/milano-idv", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun aDayWithNoEventsShowsTheEmptyLabel() {
        val home = calendar("idv", "idv123")
        // A day without events gives no rows and shows the empty label instead.
        tapDay(home, "2027-03-11")
        assertTrue(rows(home).isEmpty())
        assertEquals(View.VISIBLE, home.findViewById<TextView>(R.id.textViewEmpty).visibility)
    }

    @Test
    fun theIdvLinkIsHiddenForACliente() {
        // Same screen, but logged in as a cliente rather than an IDV.
        val home = calendar("cliente", "cliente123")
        val view = home.findViewById<CompactCalendarView>(R.id.calendarView)
        assertTrue(view.getEvents(SimpleDateFormat("yyyy-MM-dd").parse("2027-02-03")!!).isEmpty()) // reserved
        tapDay(home, "2027-03-10")
        val row = rows(home).single()
        assertEquals(View.VISIBLE, row.findViewById<Button>(R.id.buttonPub).visibility)
        // The same event row keeps the public button but hides the IDV button.
        assertEquals(View.GONE, row.findViewById<Button>(R.id.buttonIdv).visibility)
    }

    @Test
    fun voucherListShowsTheUsersVouchers() {
        val home = loginHome("idv", "idv123").get()
        home.findViewById<Button>(R.id.btnVoucher).performClick()
        // Waits until the voucher list has at least one row before laying it out.
        val list = waitFor { home.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
        layout(list)
        val codes = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.txtVoucher).text.toString() }
        // The codes are sorted so that row order does not matter. The three codes are this user's
        // vouchers in the stub data.
        assertEquals(listOf("REGALO20", "SCONTO10", "VECCHIO5"), codes.sorted())
        assertEquals(View.GONE, home.findViewById<View>(R.id.spinner).visibility)
        // Back from another screen, the voucher view is made anew and lists them again.
        val nav = home.findNavController(R.id.nav_host_fragment)
        nav.navigate(R.id.contattiFragment)
        // Idles the main looper so the move to contacts completes before the test pops back.
        shadowOf(Looper.getMainLooper()).idle()
        nav.popBackStack()
        // The wait needs a RecyclerView other than the old instance, filled again with all three
        // vouchers.
        waitFor { home.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it != list && it.adapter?.itemCount == 3 } }
    }
}
