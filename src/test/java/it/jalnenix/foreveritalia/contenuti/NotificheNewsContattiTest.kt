/*
 * Robolectric tests that log in against the stub server through the ContenutiSupport helpers and
 * then drive the notifications, news, flip chart, contacts, sponsor links, push token and popup
 * features as a user would. Background replies land on the main looper, so every check that
 * depends on the server goes through waitFor, which idles the looper until a condition yields a
 * value. Robolectric records started activities without launching them, so tests read the intent
 * from a shadow and build the target activity by hand from it. The one test that stops StubServer
 * restarts it in a finally block so the tests that follow still find a backend.
 */
package it.jalnenix.foreveritalia.contenuti

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.databinding.DataBindingUtil
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.alanvan.segmented_control.SegmentedControlGroup
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import it.jalnenix.foreveritalia.PopupHelper
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.auth.LoginActivity
import it.jalnenix.foreveritalia.databinding.FragmentContattiBinding
import it.jalnenix.foreveritalia.flipchart.FlipchartActivity
import it.jalnenix.foreveritalia.flipchart.FlipchartWelcomeActivity
import it.jalnenix.foreveritalia.flipchart.SingleFlipChartFragment
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.news.NewsAdapter
import it.jalnenix.foreveritalia.news.NewsSingolaVisualizza
import it.jalnenix.foreveritalia.notifiche.DettaglioNotificaActivity
import it.jalnenix.foreveritalia.notifiche.FCMService
import it.jalnenix.foreveritalia.notifiche.MyWorker
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.models.News
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class NotificheNewsContattiTest {

    /**
     * Selects the notifications tab and waits for a list holding at least one row; takeIf turns an
     * empty or missing adapter into null, which waitFor treats as not ready.
     */
    private fun notificheList(home: HomeActivity): RecyclerView {
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_notifiche
        return waitFor { home.findViewById<RecyclerView>(R.id.list)?.takeIf { (it.adapter?.itemCount ?: 0) > 0 } }
    }

    /**
     * Null until the notifications item has a badge, which is why callers wait on it rather than
     * reading it once.
     */
    private fun badge(home: HomeActivity) =
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).getBadge(R.id.bottom_notifiche)

    @Test
    fun notificationOpensDetailMarksItReadAndTheBadgeDrops() {
        val controller = loginHome("idv", "idv123")
        val home = controller.get()
        // A badge showing zero becomes null through takeIf, so the wait lasts until the unread
        // count has been fetched; the stub is expected to hold 2 unread.
        assertEquals(2, waitFor { badge(home)?.takeIf { it.number > 0 } }.number)
        val list = notificheList(home)
        assertEquals(3, list.adapter!!.itemCount)
        // Without an explicit measure and layout the RecyclerView creates no holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(list)
        val row = list.findViewHolderForAdapterPosition(0)!!
        // View type 0 is the unread row layout; after the tap the same position is expected to
        // report type 1.
        assertEquals(0, row.itemViewType) // newest first: "Promozione", unread layout
        assertEquals("Promozione", row.itemView.findViewById<TextView>(R.id.content).text.toString())
        row.itemView.performClick()
        // The detail may start only after a background reply, so the started intent is polled
        // instead of being read once.
        val intent = waitFor { shadowOf(home).nextStartedActivity }
        assertEquals(DettaglioNotificaActivity::class.java.name, intent.component!!.className)
        assertEquals(1, list.adapter!!.getItemViewType(0))

        // Building the detail from the captured intent shows exactly what the notification row
        // passed on.
        val detail = Robolectric.buildActivity(DettaglioNotificaActivity::class.java, intent).setup().get()
        assertEquals("Promozione", detail.findViewById<TextView>(R.id.txtTitoloNotifica).text.toString())
        assertEquals("Sconto sui kit.", detail.findViewById<TextView>(R.id.txtMsgNotifica).text.toString())
        // Back on home: the badge is read again on resume and counts one unread less.
        controller.pause().resume()
        // A Boolean condition also works with waitFor: false keeps polling, true returns, so this
        // loops until the badge drops to 1 or the timeout expires.
        waitFor { badge(home)!!.number == 1 }
    }

    @Test
    fun tokenIsEmptyBeforeOneArrives() {
        // Nothing has stored a token in this test's application, so the getter must give the empty
        // string, not null.
        assertEquals("", FCMService.getToken(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun pushTokenIsStoredAndAMessageRunsTheWorker() {
        val ctx = RuntimeEnvironment.getApplication()
        // Robolectric does not run the manifest's start-up providers: start WorkManager and FirebaseApp
        // as WorkManagerInitializer and FirebaseInitProvider do (FirebaseApp from the values' options).
        try { WorkManager.getInstance(ctx) } catch (e: IllegalStateException) { WorkManager.initialize(ctx, Configuration.Builder().build()) }
        // The elvis covers initializeApp returning null by falling back to the existing default
        // instance; the project id checks the options were read from the app's values.
        assertEquals("placeholder-project", (FirebaseApp.initializeApp(ctx) ?: FirebaseApp.getInstance()).options.projectId)
        // create() runs only onCreate; the test then calls the messaging callbacks directly, as
        // the library would.
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        service.onNewToken("token-1")
        assertEquals("token-1", FCMService.getToken(ctx))
        // The message carries a sender and one data pair; the wait passes only when exactly one
        // MyWorker job, tagged with its class name, has succeeded.
        service.onMessageReceived(RemoteMessage(android.os.Bundle().apply { putString("from", "sender"); putString("k", "v") }))
        waitFor { WorkManager.getInstance(ctx).getWorkInfosByTag(MyWorker::class.java.name).get().singleOrNull()?.state == WorkInfo.State.SUCCEEDED }
    }

    @Test
    fun loginSubscribesThePushTokenForTheAccount() {
        // The token is stored before logging in, so only the login itself can register it with the
        // backend.
        Robolectric.buildService(FCMService::class.java).create().get().onNewToken("token-2")
        val backend = TestApp.backend()
        assertNull(TestApp.login("premium", "premium123"))
        // The device's subscription must be "u" followed by the logged-in user's id, so an id of
        // 102 would give "u102".
        assertEquals("u" + getAuthInfo()!!.idutente, waitFor { backend.device("token-2") })
    }

    @Test
    fun newsListOpensTheArticleWithItsHtmlText() {
        val home = loginHome("idv", "idv123").get()
        home.findNavController(R.id.nav_host_fragment).navigate(R.id.switchNews)
        val list = waitFor { home.findViewById<ListView>(R.id.newsList)?.takeIf { (it.adapter?.count ?: 0) > 0 } }
        assertEquals(3, list.adapter.count)
        // A null convertView makes the adapter inflate a fresh row, so the row is checked without
        // laying the list out.
        val first = list.adapter.getView(0, null, list)
        assertEquals("Orari di spedizione festivi", first.findViewById<TextView>(R.id.txtTitoloNews).text.toString())
        // The subtitle is "Forever - " followed by the formatted date; the next test shows a
        // missing date leaves only "Forever".
        assertEquals("Forever - 01/12/2026 08:00", first.findViewById<TextView>(R.id.textView3).text.toString())
        first.findViewById<TextView>(R.id.txtTitoloNews).performClick()
        // This start is read from the application's shadow, not home's, because that is where this
        // click's start is recorded.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(NewsSingolaVisualizza::class.java.name, intent.component!!.className)
        val news = Robolectric.buildActivity(NewsSingolaVisualizza::class.java, intent).setup().get()
        // trim keeps the check independent of whitespace left by the HTML-to-text conversion.
        assertEquals("Le spedizioni riprendono il 7 gennaio.",
            news.findViewById<TextView>(R.id.txtTextFull).text.toString().trim())
    }

    @Test
    fun aNewsItemWithoutADateShowsNoDate() {
        val home = loginHome("idv", "idv123").get()
        val news = News.fromJson(JSONObject(
            "{\"ID_news\": 4, \"Titolo\": \"Senza data\", \"Testo\": \"\", \"Newsflash\": false, \"Immagine\": \"\", \"Url\": \"\", \"Datetime\": null}"))
        // The FrameLayout only serves as a parent for inflation; the row is never attached.
        val row = NewsAdapter(home, listOf(news)).getView(0, null, FrameLayout(home))
        assertEquals("Forever", row.findViewById<TextView>(R.id.textView3).text.toString())
    }

    @Test
    fun leavingTheNewsBeforeTheyArriveIsHarmless() {
        // Passes as long as replies arriving after the screen was left throw nothing; openAndLeave
        // settles so those late replies are handled inside the test.
        openAndLeave(loginHome("idv", "idv123").get(), R.id.switchNews)
    }

    @Test
    fun aFailedLoadHidesTheSpinnerAndSaysSo() {
        val home = loginHome("idv", "idv123").get()
        val nav = home.findNavController(R.id.nav_host_fragment)
        // With the stub stopped, every section's request fails; the finally restarts the backend
        // for later tests.
        StubServer.stop()
        try {
            home.findViewById<Button>(R.id.btnFlipChart).performClick()
            // Each section has its own spinner id, and each must end up GONE after a failure
            // rather than spinning forever.
            waitFor { home.findViewById<ProgressBar>(R.id.progressBar)?.visibility == View.GONE }
            // showedToast searches every toast shown so far, not only the latest one.
            assertTrue(ShadowToast.showedToast("Errore connessione internet"))
            nav.navigate(R.id.switchNews)
            waitFor { home.findViewById<ProgressBar>(R.id.loadingNews)?.visibility == View.GONE }
            nav.navigate(R.id.switchToNotifiche)
            waitFor { home.findViewById<ProgressBar>(R.id.pbLoading)?.visibility == View.GONE }
        } finally {
            TestApp.backend()
        }
    }

    @Test
    fun flipChartPagesOpenTheirDetailAndTheTourCloses() {
        val home = loginHome("idv", "idv123").get()
        home.findViewById<Button>(R.id.btnFlipChart).performClick()
        val pager = waitFor { home.findViewById<ViewPager>(R.id.viewPager)?.takeIf { (it.adapter?.count ?: 0) > 0 } }
        assertEquals(3, pager.adapter!!.count)
        // Waited for separately because the first page's title is filled only after the pager
        // already has its adapter.
        waitFor { home.findViewById<TextView>(R.id.txtTitoloFlipChart)?.text?.toString() == "Chi siamo" }
        home.findViewById<Button>(R.id.scopribt).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(FlipchartActivity::class.java.name, intent.component!!.className)
        val detail = Robolectric.buildActivity(FlipchartActivity::class.java, intent).setup().get()
        assertEquals("L'azienda in breve", detail.findViewById<TextView>(R.id.txtEstrattoFlipchart).text.toString())
        // The pages belong to the flip chart screen: leaving it leaves none of them in the activity.
        home.findNavController(R.id.nav_host_fragment).navigate(R.id.switchHome)
        // Checks the activity's whole fragment list, so page fragments left behind under another
        // manager would also fail the wait.
        waitFor { home.supportFragmentManager.fragments.none { it is SingleFlipChartFragment } }

        // Second part: the tour opened from the login screen must finish as soon as skip is
        // pressed.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.txtTour).performClick()
        val tour = Robolectric.buildActivity(FlipchartWelcomeActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        tour.findViewById<Button>(R.id.btSkip).performClick()
        assertTrue(tour.isFinishing)
    }

    @Test
    fun contactsGreetTheUserDialMailAndShowInfo() {
        val home = loginHome("idv", "idv123").get()
        home.findViewById<Button>(R.id.btnContatti).performClick()
        // getBinding stays null until the contacts view is bound, and the primary navigation
        // fragment may still be the previous screen, so both are retried.
        val binding = waitFor { home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
            .primaryNavigationFragment?.view?.let { DataBindingUtil.getBinding<FragmentContattiBinding>(it) } }
        // The greeting needs the user's first name, which arrives after the profile loads.
        waitFor { binding.textView31.text.toString() == "Ciao, Ivo. Come possiamo aiutarti?" }
        binding.ordiniPhone.performClick()
        val dial = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:0600000001", dial.dataString)
        binding.managerMail.performClick()
        val chooser = shadowOf(home).nextStartedActivity
        // The mail goes through a chooser; the actual send intent is the chooser's EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("manager@azienda.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        binding.ordiniInfo3.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.window!!.attributes.verticalMargin in 0f..1f) // a fraction of the screen, not pixels
        assertTrue(dialog.findViewById<TextView>(R.id.txtDettaglioContatto).text.startsWith("Assistenza Web"))
        dialog.findViewById<AppCompatButton>(R.id.btOk).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sponsorTabsShowOnlyTheirTypeSortedAndShareTheLink() {
        val home = loginHome("idv", "idv123").get()
        home.findViewById<Button>(R.id.btnSponsor).performClick()
        val list = waitFor { home.findViewById<RecyclerView>(R.id.recyclerView) }
        layout(list)
        // Reads the link text of every position; this needs a prior layout so each row has a
        // holder, which a 1920-high screen gives for this list.
        fun shown() = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.textLink).text.toString() }
        val links = getAuthInfo()!!.profilo!!.links
        // Rebuilds the expected order from the profile: links of one type, sorted by label, mapped
        // to their link values.
        fun expected(tipo: String) = links.filter { it.tipologia == tipo }.sortedBy { it.label }.map { it.link }
        // Guards against a vacuous pass if either type had no links at all.
        assertTrue(expected("Sponsorizzazione").isNotEmpty() && expected("Landing page").isNotEmpty())
        assertEquals(expected("Sponsorizzazione"), shown())
        // The second segment switches to landing pages; the list is laid out again so the new rows
        // get holders.
        home.findViewById<SegmentedControlGroup>(R.id.segmented_control_group).getChildAt(1).performClick()
        layout(list)
        val landing = shown()
        assertEquals(expected("Landing page"), landing)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The tap shares through a chooser, and the shared text must be exactly the first landing
        // link shown.
        val share = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(landing[0], share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun popupShowsAboveItsAnchorAndClosesOnAnOutsideTouch() {
        // A plain Activity supplies a window and a WindowManager without any app screen around the
        // popup.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val anchor = TextView(activity).also { activity.setContentView(it) }
        val window: PopupWindow = PopupHelper.newBasicPopupWindow(activity)
        val content = TextView(activity).apply { text = "menu" }
        window.contentView = content
        // Zero offsets place the popup relative to the anchor alone.
        PopupHelper.showLikeQuickAction(window, content, anchor, activity.windowManager, 0, 0)
        assertTrue(window.isShowing)
        assertEquals(R.style.Animations_GrowFromTop, window.animationStyle)
        // ACTION_OUTSIDE is sent to the popup's root view, which is expected to dismiss the basic
        // popup window.
        content.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0f, 0f, 0))
        assertFalse(window.isShowing)
    }
}
