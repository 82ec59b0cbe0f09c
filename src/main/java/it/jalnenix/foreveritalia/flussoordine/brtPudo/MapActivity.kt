/*
 * Finds the device's position, asks the server for the BRT pick-up points near it and lists them,
 * returning the tapped one to the caller. onCreate asks for fine location when it is not yet
 * granted; once it is, locate either reuses a cached fix or registers this activity as a
 * LocationListener. onLocationChanged unregisters the listener and sends the coordinates to
 * getPudo. showPudo stores the answer in pudos and fills the list from it, so row positions match
 * the array the click handler indexes.
 */
package it.jalnenix.foreveritalia.flussoordine.brtPudo

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.servercomm.ApiCallCompleteV2
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.models.BRTPudo

import kotlinx.serialization.json.Json

/**
 * Lists the BRT pick-up points near the device's position (ServerApi.getPudo). The one tapped goes
 * back to the caller with RESULT_OK and the point as JSON under "PUDO".
 */
class MapActivity : AppCompatActivity(), LocationListener {
    private lateinit var sapi: ServerApi
    /**
     * Kept in step with the list's adapter by showPudo; empty until the first answer arrives.
     */
    private var pudos: Array<BRTPudo> = arrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_pudo)
        sapi = ServerApi(this)
        // The row position indexes pudos directly. This holds because showPudo builds the adapter
        // from the same array, in the same order.
        findViewById<ListView>(R.id.listPudo).setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("PUDO", Json.encodeToString(BRTPudo.serializer(), pudos[position])))
            finish()
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locate()
        else
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
    }

    /**
     * grantResults is empty when the request is interrupted, and firstOrNull turns that case into
     * a refusal.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without the position there is nothing to search near, so a refusal closes the screen.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) locate() else finish()
    }

    /**
     * Searches near the newest last-known position; with none yet, waits for the first fix.
     */
    @SuppressLint("MissingPermission")
    private fun locate() {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = lm.getProviders(true)
        // Among the enabled providers' cached fixes the newest by time wins; providers with no
        // cached fix drop out.
        val last = providers.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
        // With no cached fix and no enabled provider no position can arrive, so the empty list and
        // its notice are shown at once.
        if (last != null)
            onLocationChanged(last)
        else if (providers.isNotEmpty())
            // Zero minimum time and distance deliver the first fix as soon as it exists;
            // onLocationChanged then unregisters, so only one search runs.
            lm.requestLocationUpdates(providers[0], 0L, 0f, this)
        else
            showPudo(arrayOf())
    }

    /**
     * Also called directly from locate with a cached fix, where removing updates for a listener
     * that was never registered does nothing. The coordinates go to the server as decimal strings.
     */
    override fun onLocationChanged(location: Location) {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        sapi.getPudo(location.latitude.toString(), location.longitude.toString(), object : ApiCallCompleteV2<Array<BRTPudo>> {
            override fun onSuccess(data: Array<BRTPudo>) {
                showPudo(data)
            }

            override fun onFailure(message: String) {
                Toast.makeText(this@MapActivity, message, Toast.LENGTH_LONG).show()
                // A failure still hides the spinner and shows the empty-list notice, so the screen
                // does not keep loading.
                showPudo(arrayOf())
            }
        })
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}

    private fun showPudo(data: Array<BRTPudo>) {
        pudos = data
        findViewById<ProgressBar>(R.id.pbPudo).visibility = View.GONE
        // The notice appears only for an empty answer.
        findViewById<TextView>(R.id.txtNessunPudo).visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
        findViewById<ListView>(R.id.listPudo).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, data.map { "${it.nome}\n${it.indirizzo_completo}" })
    }

    /**
     * Stops a location request that has not delivered yet, so the listener does not outlive the
     * screen.
     */
    override fun onDestroy() {
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }
}
