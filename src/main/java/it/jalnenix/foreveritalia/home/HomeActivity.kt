/*
 * Hosts the app's main screen. A toolbar, a side drawer of menu buttons and a bottom navigation
 * bar all drive one navigation host fragment, and fragments call back into this activity's public
 * methods to change badges, toolbar items and share data. Creation wires each drawer button to a
 * navigate-and-close-drawer helper and fills in the profile header. Every resume fetches the app
 * version and the cart and notification counts again through the shared ServerApi. Toolbar changes
 * requested before the options menu exists are queued and replayed once onCreateOptionsMenu runs,
 * and a search sets a flag that makes the next back press return home.
 */
package it.jalnenix.foreveritalia.home

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController

import io.github.g00fy2.versioncompare.Version
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar

import de.hdodenhof.circleimageview.CircleImageView

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.auth.LoginActivity
import it.jalnenix.foreveritalia.contoTerzi.SelezionaDirettoActivity
import it.jalnenix.foreveritalia.hideKeyboard
import it.jalnenix.foreveritalia.notifiche.FCMService
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ApiCallCompleteV2
import it.jalnenix.foreveritalia.servercomm.ProfiloPronto
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.visibilePerTipoUtente
import it.jalnenix.foreveritalia.servercomm.models.Carrello
import it.jalnenix.foreveritalia.servercomm.models.Profilo
import it.jalnenix.foreveritalia.servercomm.models.VersioneModel

import java.io.ByteArrayInputStream
import java.io.InputStream

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONObject

class HomeActivity : AppCompatActivity() {

    private var btHome: Button? = null
    /**
     * One client instance, built with this activity, serves every server request in this class,
     * logout included.
     */
    private val sapi = ServerApi(this)
    private var mDrawerLayout: DrawerLayout? = null
    private var currentButton: Button? = null
    private var showPopup: PopupWindow? = null

    /**
     * Registers the handler that the toolbar filter item is forwarded to in onOptionsItemSelected;
     * passing null makes that item do nothing there beyond the call to super.
     */
    fun setFiltriListener(l: View.OnClickListener?) {
        onFiltriListener = l
    }

    /**
     * Same pattern for the toolbar search item: the registered listener receives the item's action
     * view when it is tapped.
     */
    fun setSearchListener(l: View.OnClickListener?) {
        onSearchListener = l
    }

    private var onFiltriListener: View.OnClickListener? = null
    private var onSearchListener: View.OnClickListener? = null

    /**
     * Set by doSearch and cleared by onBackPressed; while true, back goes to the home destination
     * instead of the default back action.
     */
    private var search = false
    /**
     * Cleared by doSearch and by several drawer helpers; nothing in this class reads it.
     */
    var curcategory: String? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The navigation state is stored under the key nav, which onRestoreInstanceState reads
        // back, so the two keys must stay equal.
        val navController = findNavController(R.id.nav_host_fragment)
        val navState = navController.saveState()
        outState.putBundle("nav", navState)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        val navController = findNavController(R.id.nav_host_fragment)
        // The saved navigation state is handed to the controller before the default restore runs.
        navController.restoreState(savedInstanceState.getBundle("nav"))
        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Runs on every resume, so the update check and both badges are refreshed each time the user
     * returns; the three requests are independent and every failure handler leaves the UI
     * unchanged.
     */
    override fun onResume() {
        super.onResume()

        // detect new app version
        sapi.getVersion(object : ApiCallCompleteV2<VersioneModel> {
            override fun onSuccess(data: VersioneModel) {
                val pInfo = packageManager.getPackageInfo(packageName, 1)
                val version = pInfo.versionName
                // The installed versionName is compared with the server's Android version; a
                // failed request shows no prompt at all.
                compareVersion(version, data.versione.ID_version_android)
            }

            override fun onFailure(message: String) {
            }

        })

        // carrello
        val carrelloBadge =
            findViewById<BottomNavigationView>(R.id.bottom_navigation).getOrCreateBadge(R.id.bottom_carrello)
        sapi.getCarrello(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                // The badge shows the total quantity, not the number of lines: items with
                // quantities 2 and 3 give 5, and an empty cart hides the badge.
                val carrelloObj = Carrello.fromJson(data)
                carrelloBadge.isVisible = carrelloObj.articoli.size > 0
                carrelloBadge.number = carrelloObj.articoli.map { it.quantita }.sum()
            }

            override fun onFailure(message: String) {
            }

        })

        // notifiche
        val notificheBadge =
            findViewById<BottomNavigationView>(R.id.bottom_navigation).getOrCreateBadge(R.id.bottom_notifiche)
        // The device messaging token is passed as the second argument of getNotificheBadge.
        val token = FCMService.getToken(this)
        sapi.getNotificheBadge(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                // The server count is read as a long and narrowed to Int; visibility is set after
                // the number, so a count of zero hides the badge.
                val badge = data.getLong("badge")
                notificheBadge.number = badge.toInt()
                notificheBadge.isVisible = notificheBadge.number > 0
            }

            override fun onFailure(message: String) {
            }

        }, token)
    }

    /**
     * Overwrites the count computed in onResume; a value of 0 or below hides the badge.
     */
    fun setCartBadge(q: Int) {
        val carrelloBadge =
            findViewById<BottomNavigationView>(R.id.bottom_navigation).getOrCreateBadge(R.id.bottom_carrello)
        carrelloBadge.number = q
        carrelloBadge.isVisible = carrelloBadge.number > 0
    }

    /**
     * Adds to the current count; all three badge setters keep the rule that the badge is visible
     * only above zero.
     */
    fun incrementCartBadge(q: Int) {
        val carrelloBadge =
            findViewById<BottomNavigationView>(R.id.bottom_navigation).getOrCreateBadge(R.id.bottom_carrello)
        carrelloBadge.number += q
        carrelloBadge.isVisible = carrelloBadge.number > 0
    }

    /**
     * Example: a count of 3 minus 3 gives 0 and hides the badge; a result below zero hides it as
     * well.
     */
    fun decrementCartBadge(q: Int) {
        val carrelloBadge =
            findViewById<BottomNavigationView>(R.id.bottom_navigation).getOrCreateBadge(R.id.bottom_carrello)
        carrelloBadge.number -= q
        carrelloBadge.isVisible = carrelloBadge.number > 0
    }

    /**
     * Subject and text of the share intent built in onOptionsItemSelected; set by setShareMode and
     * cleared by displayHomeMenuLight.
     */
    private var mShareUrl: String? = null
    private var mShareTitle: String? = null

    /**
     * The share item is shown only when title is non-null, whatever url is. If the menu is not yet
     * inflated, the update is queued in deferCreateMenu and applied after inflation.
     */
    fun setShareMode(title: String?, url: String?) {
        val defer = {
            mShareTitle = title
            mShareUrl = url
            val v = mShareTitle != null
            val menu = findViewById<Toolbar>(R.id.toolbar).menu
            menu.findItem(R.id.menu_share).isVisible = v
        }
        if (menu == null)
            deferCreateMenu.add(defer)
        else
            defer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // TOOLBAR
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // Up is enabled so the toolbar shows a navigation icon; onOptionsItemSelected turns a
        // press on android.R.id.home into opening the drawer.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // DRAWER
        mDrawerLayout = findViewById(R.id.drw)
        search = false
        curcategory = null
        // The title is blanked; setToolbarTitle writes the subtitle instead.
        title = ""

        // TUTTI I BOTTONI
        val mnuOrdini = findViewById<Button>(R.id.btnOrdini)
        mnuOrdini.setOnClickListener {
            switchToOrdini()
        }
        // Each drawer button is paired with the set of user types it is meant for and handed to
        // visibilePerTipoUtente. Video, Voucher, Registrazioni, ContoTerzi and
        // ProdottiNonDisponibili list only IDV, and the rest list all four types.
        setOf("IDV", "Premium", "Gold", "Cliente").also { tipiAccessoConsentito ->
            visibilePerTipoUtente(mnuOrdini, tipiAccessoConsentito)
        }
        val mnuVideo = findViewById<Button>(R.id.btnVideo)
        mnuVideo.setOnClickListener {
            switchToVideo()
        }
        setOf("IDV").also { tipiAccessoConsentito ->
            visibilePerTipoUtente(mnuVideo, tipiAccessoConsentito)
        }
        val mnuFlipChart = findViewById<Button>(R.id.btnFlipChart)
        mnuFlipChart.setOnClickListener { switchToFlipChart() }
        setOf("IDV", "Premium", "Gold", "Cliente").also { tipiAccessoConsentito ->
            visibilePerTipoUtente(mnuFlipChart, tipiAccessoConsentito)
        }
        val mnuImpostazioni = findViewById<Button>(R.id.btnImpostazioni)
        mnuImpostazioni.setOnClickListener {
            switchToImpostazioni()
        }
        setOf("IDV", "Premium", "Gold", "Cliente").also { tipiAccessoConsentito ->
            visibilePerTipoUtente(mnuImpostazioni, tipiAccessoConsentito)
        }
        val mnuContatti = findViewById<Button>(R.id.btnContatti)
        mnuContatti.setOnClickListener {
            switchToContatti()
        }
        setOf("IDV", "Premium", "Gold", "Cliente").also { tipiAccessoConsentito ->
            visibilePerTipoUtente(mnuContatti, tipiAccessoConsentito)
        }
        val mnuVoucher = findViewById<Button>(R.id.btnVoucher)
        mnuVoucher.setOnClickListener { switchToVoucher() }
        setOf("IDV").also { tipiAccessoConsentito ->
            visibilePerTipoUtente(mnuVoucher, tipiAccessoConsentito)
        }
        val mnuCalendar = findViewById<Button>(R.id.btnCalendario)
        mnuCalendar.setOnClickListener { switchToCalendar() }
        setOf("IDV", "Premium", "Gold", "Cliente").also { tipiAccessoConsentito ->
            visibilePerTipoUtente(mnuCalendar, tipiAccessoConsentito)
        }
        val mnuReg = findViewById<Button>(R.id.btnRegistrazioni)
        mnuReg.onClick {
            switchToRegistrazioni()
        }
        setOf("IDV").also { tipiAccessoConsentito ->
            visibilePerTipoUtente(mnuReg, tipiAccessoConsentito)
        }
        val mnuContoTerzi = findViewById<Button>(R.id.btnContoTerzi)
        // Unlike the other entries, this one starts a separate activity instead of navigating
        // inside the host, and it leaves the drawer open.
        mnuContoTerzi.onClick {
            val intent = Intent(
                this@HomeActivity,
                SelezionaDirettoActivity::class.java
            )
            startActivity(intent)
        }
        setOf("IDV").also { tipiAccessoConsentito ->
            visibilePerTipoUtente(mnuContoTerzi, tipiAccessoConsentito)
        }
        val mnuProdottiNonDisponibili = findViewById<Button>(R.id.btnProdottiNonDisponibili)
        mnuProdottiNonDisponibili.onClick {
            switchToProdottiNonDisponibili()
        }
        setOf("IDV").also { tipiAccessoConsentito ->
            visibilePerTipoUtente(mnuProdottiNonDisponibili, tipiAccessoConsentito)
        }
        val mnuSponsor = findViewById<Button>(R.id.btnSponsor)
        mnuSponsor.setOnClickListener {
            switchToSponsor()
        }
        setOf("IDV", "Premium", "Gold", "Cliente").also { tipiAccessoConsentito ->
            visibilePerTipoUtente(mnuSponsor, tipiAccessoConsentito)
        }
        // Logout has no user-type filter; finish removes this activity, so back from the login
        // screen does not return here.
        val mnuLogout = findViewById<Button>(R.id.btnLogout)
        mnuLogout.setOnClickListener {
            sapi.logout()
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        // BARRA DI NAVIGAZIONE
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener {
            // Returning true for every item, including ids not matched here, keeps the tapped item
            // shown as selected.
            when (it.itemId) {
                R.id.bottom_home -> switchToHome()
                R.id.bottom_notifiche -> switchToNotifiche()
                R.id.bottom_carrello -> switchToCarrello()
                R.id.bottom_catalogo -> switchToProdotti()
            }
            true
        }

        // NOME + IMMAGINE PROFILO
        val profimg = findViewById<CircleImageView>(R.id.circleImageView2)
        sapi.getProfilo(object : ProfiloPronto {
            override fun ready(p: Profilo) {
                val txtNomeCognome = findViewById<TextView>(R.id.txtNomeCognome)
                val txtCittaProfilo = findViewById<TextView>(R.id.txtCittaProfilo)
                txtNomeCognome.setText(p.nome + " " + p.cognome)
                txtCittaProfilo.setText(p.citta)
                // The image string needs a prefix before a comma. Only the segment after the first
                // comma, up to any second comma, is Base64-decoded, and strings without a comma
                // keep the default image.
                if (p.immagine.isNotEmpty() && p.immagine.indexOf(",") != -1) {
                    val imgStr = p.immagine.split(",").toTypedArray()
                    val imageBytes = Base64.decode(imgStr[1], Base64.DEFAULT)
                    val imageStream: InputStream = ByteArrayInputStream(imageBytes)
                    val options = BitmapFactory.Options()
                    // If the bytes are not a valid image, decodeStream returns null and the view
                    // is left without an image.
                    val bitmap = BitmapFactory.decodeStream(imageStream, null, options)
                    profimg.setImageDrawable(null)
                    profimg.setImageBitmap(bitmap)
                }
            }
        })
    }

    /**
     * idVersionAndroid is the server's version, and a dialog asking for an update appears only
     * when it is higher than the installed one. For example, server 2.1.0 against installed 2.0.5
     * shows the dialog, while equal versions show nothing. Dismissing the dialog runs the check
     * again, so it keeps reappearing while the installed version stays older.
     */
    private fun compareVersion(version: String, idVersionAndroid: String) {
        val currentVersion = Version(idVersionAndroid)

        if (currentVersion.isHigherThan(version)) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setTitle("Attenzione")
            builder.setMessage("Per utilizzare l'app devi aggiornarla")
            builder.setNeutralButton("Ok") {
                    dialog, which ->
                try{
                    // The market scheme opens the Play Store app; when no activity handles it, the
                    // web page of the same listing is opened instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                }
                catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
            }
            builder.setOnDismissListener {
                compareVersion(version, idVersionAndroid)
            }
            builder.show()
        }
    }

    /**
     * Each switch helper navigates the host by a navigation-graph action id and closes the drawer.
     * The helpers for Impostazioni, FlipChart, Ordini, Sponsor, Video and Prodotti also reset
     * curcategory. mDrawerLayout is assigned in onCreate, so the helpers using !! must not run
     * before it.
     */
    private fun switchToCarrello() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchToCarrello)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
    }

    private fun switchToNotifiche() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchToNotifiche)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
    }

    private fun switchToImpostazioni() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchImpostazioni)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
        curcategory = null
    }

    private fun switchToFlipChart() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchToFlipchart)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
        curcategory = null
    }

    private fun switchToNews() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchNews)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
    }

    private fun switchToOrdini() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchToOrdini)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
        curcategory = null
    }

    private fun switchToSponsor() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchToSponsor)
        // The safe call here skips closing the drawer when it is null instead of throwing.
        mDrawerLayout?.closeDrawer(GravityCompat.START)
        curcategory = null
    }

    private fun switchToVideo() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchToVideo)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
        curcategory = null
    }

    private fun switchToProdotti() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchProdotti)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
        curcategory = null
    }

    private fun switchToHome() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchHome)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
    }

    private fun switchToContatti() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchContatti)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
    }

    private fun switchToVoucher() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchVoucher)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
    }

    private fun switchToCalendar() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchCalendar)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
    }

    private fun switchToRegistrazioni() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.action_registrazioni)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
    }

    private fun switchToProdottiNonDisponibili() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchNonDisponibili)
        mDrawerLayout!!.closeDrawer(GravityCompat.START)
    }

    /**
     * Public entry for fragments that passes args through to the product page; it hides the soft
     * keyboard first, and the Home variant below does not.
     */
    fun switchToProdottoSingolo(args: Bundle) {
        this.hideKeyboard()
        this.findNavController(R.id.nav_host_fragment).navigate(
            R.id.action_elencoProdotti_to_prodottoSingoloVisualizza, args
        )
    }

    fun switchToProdottoSingoloHome(args: Bundle) {
        this.findNavController(R.id.nav_host_fragment).navigate(
            R.id.action_homeFragmentNuovo_to_prodottoSingoloVisualizza, args
        )
    }

    /**
     * The term reaches the product list under the key search, and a null term is stored as null.
     * Setting search makes the next back press return home.
     */
    fun doSearch(searchTerm: String?) {
        val args = Bundle()
        args.putString("search", searchTerm)
        findNavController(R.id.nav_host_fragment).navigate(R.id.switchProdotti, args)
        search = true

        curcategory = null
    }

    /**
     * Only the home icon returns true at once. The search, filter and share items are handled and
     * then still passed to super, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        when (item.itemId) {
            android.R.id.home -> {
                mDrawerLayout!!.openDrawer(GravityCompat.START)
                return true
            }
            // item.actionView is whatever action view the menu item declares, possibly null, and
            // it is passed to the registered listener unchanged.
            R.id.app_bar_search -> onSearchListener?.onClick(item.actionView)
            R.id.app_filter -> onFiltriListener?.onClick(item.actionView)
            R.id.menu_share-> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.setType("text/plain")
                intent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle)
                intent.putExtra(Intent.EXTRA_TEXT, mShareUrl)
                startActivity(Intent.createChooser(intent, "Condividi"))
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun snackBar(msg: String) {
        val snackbar: Snackbar = Snackbar.make(findViewById<LinearLayout>(R.id.contentMain), msg, Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    /**
     * The defaults hide both search and filter. Every call also resets the up icon and title color
     * to black and drops any share data, so a fragment must call setShareMode after this to show
     * sharing.
     */
    fun displayHomeMenuLight(
        search: Boolean = false,
        filtri: Boolean = false
    ) {
        val defer = {
            findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.app_bar_search).isVisible = search
            findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.app_filter).isVisible = filtri
            supportActionBar?.setHomeAsUpIndicator(R.drawable.menu_black)
            findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(Color.BLACK)
            mShareTitle = null
            mShareUrl = null
            findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_share).isVisible = false
        }
        if (menu == null)
            deferCreateMenu.add(defer)
        else
            defer()
    }

    /**
     * Null until onCreateOptionsMenu runs; setShareMode and displayHomeMenuLight check it to
     * decide whether to queue their update or apply it at once.
     */
    private var menu: Menu? = null

    /**
     * Pending toolbar updates, replayed in the order they were added once the menu is inflated.
     */
    private val deferCreateMenu = arrayListOf<()->Unit>()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home_menu, menu)
        this.menu = menu
        // Runs after inflation and after menu is assigned, because each queued action looks up
        // items that exist only from this point on.
        deferCreateMenu.forEach { it.invoke() }
        return true
    }

    /**
     * Search intents get a searchtype extra holding the id of the current navigation destination,
     * or -1 when there is none.
     */
    override fun startActivity(intent: Intent?) {
        if (intent?.action == Intent.ACTION_SEARCH && intent != null) {
            intent.putExtra("searchtype", findNavController(R.id.nav_host_fragment).currentDestination?.id ?: -1)
        }
        super.startActivity(intent)
    }

    override fun onBackPressed() {
        // Checked before the default back action: after doSearch, back navigates to the home
        // destination and clears the flag, so that press does not close the screen.
        if (search) {
            // btHome is never assigned, so fall back to the home destination
            val home = btHome
            if (home != null) home.callOnClick() else switchToHome()
            search = false
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Writes the toolbar subtitle, not the title, which onCreate left empty.
     */
    fun setToolbarTitle(s: String) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.subtitle = s
    }

}
