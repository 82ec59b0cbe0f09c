/*
 * Exercises settings, the shipping-address list and the digital card screen for the logged-in idv
 * user against StubServer. setUp resets the server, starts a new session and logs in. Screens are
 * then built with Robolectric and run with TestApp.settle until their server calls end. Outcomes
 * are read from the views, toasts and started intents and, where data changes, from the server
 * through ServerApi. Camera and storage permissions are granted through the shadow application
 * only in the tests that upload a picture.
 */
package it.jalnenix.foreveritalia.account

import android.Manifest
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import it.jalnenix.foreveritalia.ImpostazioniActivity
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.TestApp
import it.jalnenix.foreveritalia.flussoordine.ModificaIndirizzoSpedizione
import it.jalnenix.foreveritalia.listaindirizzi.ListaSpedizioniActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ProfiloPronto
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.AuthInfo
import it.jalnenix.foreveritalia.servercomm.authInfo
import it.jalnenix.foreveritalia.servercomm.models.Profilo
import it.jalnenix.foreveritalia.tesserino.TesserinoActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * The permissions the picture screens ask for; grant gives both, and the denial test expects
     * exactly this list in the request.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun setUp() {
        TestApp.backend()
        authInfo = AuthInfo()
        // FileProvider keeps the roots it resolved in a static cache; each test has its own cache directory
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Every test starts logged in; a non-null message means the seed login failed.
        assertNull(TestApp.login("idv", "idv123"))
    }

    private fun grant() = shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(*perms)

    /**
     * Settles after building, so the profile load has filled the views before the test reads them.
     */
    private fun settings() = Robolectric.buildActivity(ImpostazioniActivity::class.java).setup().get().also { TestApp.settle() }

    /**
     * Returns whatever ready has set by the time getProfilo returns; the result stays null if the
     * callback has not run by then.
     */
    private fun profileImage(): String? {
        var img: String? = null
        ServerApi(RuntimeEnvironment.getApplication()).getProfilo(object : ProfiloPronto {
            override fun ready(pr: Profilo) { img = pr.immagine }
        })
        return img
    }

    @Test
    fun settingsShowVersionProfileAndOpenTheirScreens() {
        val s = settings()
        // The expected name, city and image are those of the seeded idv profile.
        assertEquals("Versione: 1.0", s.findViewById<TextView>(R.id.textImpostazioni).text.toString())
        assertEquals("Ivo Rossi", s.findViewById<TextView>(R.id.txtNomeCognome).text.toString())
        assertEquals("Roma", s.findViewById<TextView>(R.id.txtCittaProfilo).text.toString())
        assertNotNull(s.findViewById<ImageView>(R.id.circleImageView2).drawable)
        // nextStartedActivity consumes one intent per call, so each pass of the loop sees the
        // screen its own click started.
        for ((button, screen) in listOf(R.id.btIndirizzi to ListaSpedizioniActivity::class.java, R.id.btTesserino to TesserinoActivity::class.java)) {
            s.findViewById<Button>(button).performClick()
            TestApp.settle()
            assertEquals(screen.name, shadowOf(s).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun pickedProfilePictureIsSentAndKeptByTheProfile() {
        grant()
        val s = settings()
        // With permissions granted, the upload text opens the image chooser, which answerChooser
        // answers with an 800x600 PNG.
        s.findViewById<TextView>(R.id.carica).performClick()
        TestApp.settle()
        answerChooser(s)
        TestApp.settle()
        // After a fresh login the profile is read back, and its picture must be a JPEG data URI.
        assertNull(TestApp.login("idv", "idv123"))
        assertTrue(profileImage()!!.startsWith("data:image/jpeg;base64,"))
    }

    @Test
    fun deniedPermissionDoesNotOpenTheChooser() {
        val s = settings()
        // Without granted permissions, a tap on the picture asks for both permissions instead of
        // opening the chooser.
        s.findViewById<View>(R.id.circleImageView2).performClick()
        TestApp.settle()
        val asked = shadowOf(s).lastRequestedPermission
        assertEquals(perms.toList(), asked.requestedPermissions.toList())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(s).nextStartedActivityForResult.intent.action)
        // Both permissions are denied, so no chooser may start afterwards.
        s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        TestApp.settle()
        assertNull(shadowOf(s).nextStartedActivityForResult)
    }

    @Test
    fun addressesListDefaultFirstOpenForEditingAndSwipeDeletes() {
        val c = Robolectric.buildActivity(ListaSpedizioniActivity::class.java).setup()
        val a = c.get()
        TestApp.settle()
        val rec = a.findViewById<RecyclerView>(R.id.recyclerViewIndirizzi)
        // The seed holds two addresses; the default one is listed first and is the only one
        // showing the check mark.
        assertEquals(2, rec.adapter!!.itemCount)
        val first = rec.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Via Appia 10, 00100, Roma", first.findViewById<TextView>(R.id.indirizzo).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.predefinitoCheck).visibility)
        val second = rec.findViewHolderForAdapterPosition(1)!!
        assertEquals(View.GONE, second.itemView.findViewById<View>(R.id.predefinitoCheck).visibility)
        // Tapping a row opens the editor for a result with that address's ID, which is 2 for the
        // second seed address.
        second.itemView.performClick()
        TestApp.settle()
        val edit = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(ModificaIndirizzoSpedizione::class.java.name, edit.component!!.className)
        assertEquals(2, edit.getIntExtra("idindirizzo", -1))
        a.findViewById<View>(R.id.fabAddIndirizzo).performClick()
        // The add button opens the editor without asking for a result.
        assertEquals(ModificaIndirizzoSpedizione::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        c.pause().resume()   // back from the editor: the list is loaded again
        TestApp.settle()

        // ItemTouchHelper attaches itself as an item decoration, which is how the test finds it.
        // Its callback is private, so reflection reads mCallback to call onSwiped as a left swipe
        // on row 1 would.
        val helper = (0 until rec.itemDecorationCount).map { rec.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        // The swipe asks for confirmation first; the positive button of the latest dialog confirms
        // it.
        swipe.onSwiped(rec.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle()
        assertEquals("Indirizzo eliminato", ShadowToast.getTextOfLatestToast())
        // The list drops the row locally, and getIndirizziSpedizione then checks that the server
        // also holds only one address.
        assertEquals(1, rec.adapter!!.itemCount)
        var left = -1
        ServerApi(a).getIndirizziSpedizione(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) { left = data.getJSONArray("Data").length() }
            override fun onFailure(message: String) {}
        })
        TestApp.settle()
        assertEquals(1, left)
    }

    @Test
    fun digitalCardShowsMessageAndPreviewsAndHidesUploadOncePhotoIsOnFile() {
        grant()
        val t = Robolectric.buildActivity(TesserinoActivity::class.java).setup().get()
        TestApp.settle()
        assertEquals("Tesserino digitale di Ivo Rossi", t.findViewById<TextView>(R.id.textViewMessage).text.toString())
        // The seed has no spouse card, so its preview button stays hidden.
        assertEquals(View.GONE, t.findViewById<View>(R.id.buttonPreviewConiuge).visibility)
        t.findViewById<View>(R.id.buttonPreview).performClick()
        TestApp.settle()
        val view = shadowOf(t).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Preview opens the card image URL with ACTION_VIEW.
        assertEquals("https://files.example/tesserini/101.png", view.dataString)
        // group_yea is visible while no photo is on file.
        assertEquals(View.VISIBLE, t.findViewById<Group>(R.id.group_yea).visibility)

        t.findViewById<Button>(R.id.buttonAdd).performClick()
        TestApp.settle()
        answerChooser(t)
        TestApp.settle()
        assertEquals("Foto caricata", t.findViewById<TextView>(R.id.textViewInfoImage).text.toString())

        assertNull(TestApp.login("idv", "idv123"))
        val again = Robolectric.buildActivity(TesserinoActivity::class.java).setup().get()
        TestApp.settle()
        // After a new login, a freshly built card screen hides the upload group because the photo
        // is now on file.
        assertEquals(View.GONE, again.findViewById<Group>(R.id.group_yea).visibility)
    }
}
