/*
 * Gathers small shared helpers for the app's screens: money and date formatting, reading a JSON
 * "diretto" intent extra into a Diretto, packing an Articolo into a Bundle, debouncing EditText
 * input, hiding the soft keyboard and converting dp to pixels. Most of them are extension
 * functions, and the Context, Fragment and activity variants of getDirettoContoTerzi route to one
 * shared body per activity class.
 */
package it.jalnenix.foreveritalia

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import it.jalnenix.foreveritalia.home.HomeActivity
import it.jalnenix.foreveritalia.servercomm.models.Articolo
import it.jalnenix.foreveritalia.servercomm.models.Diretto
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

fun Fragment.homeActivity() = this.activity as? HomeActivity

// Callers use these helpers both as extensions and as plain functions taking the receiver first
@JvmName("homeActivityOf") fun homeActivity(f: Fragment) = f.homeActivity()
@JvmName("moneyFormatOf") fun moneyFormat(d: Double) = d.moneyFormat()
@JvmName("isoDateToDateOf") fun ISODateToDate(s: String) = s.ISODateToDate()
@JvmName("toDataItalianaOf") fun toDataItaliana(d: Date) = d.toDataItaliana()
@JvmName("getDirettoContoTerziOf") fun getDirettoContoTerzi(c: Context) = c.getDirettoContoTerzi()
@JvmName("getDirettoContoTerziOfFragment") fun getDirettoContoTerzi(f: Fragment) = f.getDirettoContoTerzi()

/**
 * The pattern parses from the start of the string with the default time zone, so text after a
 * leading yyyy-MM-dd date is ignored, while text that does not begin with such a date throws
 * ParseException.
 */
fun String.ISODateToDate(): Date {
    val inputFormatter = SimpleDateFormat("yyyy-MM-dd")
    return inputFormatter.parse(this)
}

fun Double.moneyFormat(): String {
    val numberFormat = NumberFormat.getCurrencyInstance(Locale.ITALIAN)
    // All plain spaces are removed before the prefix and the cut below.
    val euro: String = numberFormat.format(this).replace(" ", "")
    // drops the last two characters of the formatted amount
    return "€ " + euro.substring(0, euro.length - 2)
}

fun Float.moneyFormat(): String {
    return this.toDouble().moneyFormat()
}

fun Date.toDataItaliana(): String {
    // Prints an unpadded day, the month abbreviated in the device's default locale, and the year.
    @SuppressLint("SimpleDateFormat")
    val outputFormatter = SimpleDateFormat("d MMM y")
    return outputFormatter.format(this)
}

fun AppCompatActivity.getDirettoContoTerzi(): Diretto? {
    val dirstring = this.intent.getStringExtra("diretto")
    // A missing or empty extra means no Diretto; any other string must be valid Diretto JSON, or
    // decoding throws.
    if (dirstring == null || dirstring == "") return null
    return Json.decodeFromString(Diretto.serializer(), dirstring)
}
fun Activity.getDirettoContoTerzi(): Diretto? {
    val dirstring = this.intent.getStringExtra("diretto")
    if (dirstring == null || dirstring == "") return null
    return Json.decodeFromString(Diretto.serializer(), dirstring)
}
fun FragmentActivity.getDirettoContoTerzi(): Diretto? {
    val dirstring = this.intent.getStringExtra("diretto")
    if (dirstring == null || dirstring == "") return null
    return Json.decodeFromString(Diretto.serializer(), dirstring)
}
fun Fragment.getDirettoContoTerzi(): Diretto? {
    var dir: Diretto? = null
    // Returns null while the fragment is not attached to an activity.
    this.activity?.let { dir = it.getDirettoContoTerzi() }
    return dir
}
fun Context.getDirettoContoTerzi(): Diretto? {
    return when (this) {
        is AppCompatActivity -> this.getDirettoContoTerzi()
        is FragmentActivity -> this.getDirettoContoTerzi()
        is Activity -> this.getDirettoContoTerzi()
        else -> null
    }
}

/**
 * Receivers must read these same keys with matching types: prezzo is narrowed from Double to
 * Float, while punti stays a Double.
 */
fun generateProductFragmentArgs(item: Articolo): Bundle {
    val arguments = Bundle()
    arguments.putString("immagine", item.immagineprincipale)
    arguments.putString("descr", item.descrizione)
    arguments.putString("nome", item.nome)
    arguments.putString("codice", item.codice)
    arguments.putString("url", item.url)
    arguments.putInt("itemid", item.id)
    arguments.putString("categoria", item.nomecategoria)
    arguments.putInt("mqta", item.moltiplic_quantita)
    arguments.putFloat("prezzo", item.prezzo.toFloat())
    arguments.putDouble("punti", item.punti)

    return arguments
}

/**
 * Calls input once typing has paused for delayMillis. Example with 300: typing "a" then "ab" 100
 * ms apart cancels the first job, and input gets "ab" 300 ms after the second change.
 */
fun EditText.afterTextChangedDebounce(delayMillis: Long, input: (String) -> Unit) {
    var debounceJob: Job? = null
    var lastInput: String = ""
    val uiScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    this.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            if (editable == null) return
            val newString = editable.toString()
            // Any pending callback is cancelled on each change event, and a new one is scheduled
            // only when the text differs from the last text seen.
            debounceJob?.cancel()

            if (lastInput != newString) {
                lastInput = newString
                debounceJob = uiScope.launch{
                    delay(delayMillis)
                    // This re-check ensures a job that outlives a newer edit does not report stale
                    // text.
                    if (lastInput == newString) {
                        input(newString)
                    }
                }
            }
        }


    })
}

fun Fragment.hideKeyboard() {
    val view = this.view ?: return
    this.activity?.hideKeyboard(view)
}
fun Activity.hideKeyboard() {
    // Without a focused view, a new unattached View is passed, whose window token is null.
    this.hideKeyboard(this.currentFocus ?: View(this))
}
fun Context.hideKeyboard(view: View) {
    val imm = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Converts dp to pixels with the system display metrics rather than the app's resources. For
 * example, at density 2.0, 8.toPx gives 16f.
 */
val Number.toPx get(): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    )
}
