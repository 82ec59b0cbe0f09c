/*
 * Shows a month calendar of events fetched from the server, with a list below it of the events on
 * the tapped day. onCreateView sets up the calendar listener and an empty CalendarioAdapter.
 * onResume then fetches the events, clears the calendar and adds one marker per JSON entry, with
 * the parsed Calendario stored as the marker's payload. onDayClick reads those payloads back for
 * the tapped day and passes them to the adapter. On both success and failure, the progress bar is
 * hidden and the calendar is shown.
 */
package it.jalnenix.foreveritalia.calendario

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.sundeepk.compactcalendarview.CompactCalendarView
import com.github.sundeepk.compactcalendarview.domain.Event
import it.jalnenix.foreveritalia.R
import it.jalnenix.foreveritalia.ISODateToDate
import it.jalnenix.foreveritalia.databinding.FragmentCalendarioBinding
import it.jalnenix.foreveritalia.homeActivity
import it.jalnenix.foreveritalia.servercomm.ApiCallComplete
import it.jalnenix.foreveritalia.servercomm.ServerApi
import it.jalnenix.foreveritalia.servercomm.getAuthInfo
import it.jalnenix.foreveritalia.servercomm.models.Calendario
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject

class CalendarioFragment : Fragment() {

    private lateinit var adapter: CalendarioAdapter
    private lateinit var binding : FragmentCalendarioBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe call skips this when homeActivity returns null.
        homeActivity(this)?.displayHomeMenuLight(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment

        binding = DataBindingUtil.inflate<FragmentCalendarioBinding>(
            inflater,
            R.layout.fragment_calendario,
            container,
            false
        )

        binding.calendarView.setFirstDayOfWeek(Calendar.MONDAY)

        binding.calendarView.setListener(object : CompactCalendarView.CompactCalendarViewListener {
            override fun onDayClick(dateClicked: Date) {

                // The cast to Calendario below holds because onResume stores a Calendario as the
                // data of every Event it adds.
                val events : List<Event>? = requireView().findViewById<CompactCalendarView>(R.id.calendarView).getEvents(dateClicked)
                if (!events.isNullOrEmpty()) {
                    val eventData = LinkedList<Calendario>()
                    events.forEach {
                        eventData.add(it.data as Calendario)
                    }
                    binding.textViewEmpty.visibility = View.GONE
                    adapter.refresh(eventData)
                } else {
                    // If the tapped day has no events, the list is emptied and the empty-state
                    // text is shown instead, so events from an earlier day do not stay on screen.
                    binding.textViewEmpty.visibility = View.VISIBLE
                    adapter.refresh(LinkedList<Calendario>())
                }
            }

            // Date.month is zero-based, which matches the index into DateFormatSymbols.months, and
            // Date.year counts years since 1900, so 1900 is added back. The month name follows the
            // default locale.
            override fun onMonthScroll(firstDayOfNewMonth: Date) {
                requireView().findViewById<TextView>(R.id.txtMeseAnno)
                    .setText(DateFormatSymbols().months.get(firstDayOfNewMonth.month)  + " " + (firstDayOfNewMonth.year + 1900))
            }

        })


        binding.reciclerView.layoutManager = LinearLayoutManager(context)
        // The adapter starts with an empty list and a row-click handler that does nothing. The !!
        // throws if getAuthInfo returns null.
        adapter = CalendarioAdapter(requireContext(), LinkedList<Calendario>(), object : CalendarioAdapter.OnClickEventListner {
            override fun onCLick(calendario: Calendario) {
            }

        }, getAuthInfo()!!.isCliente)
        binding.reciclerView.adapter = adapter


        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onMonthScroll only runs when the user changes month, so the header for the first month
        // shown is set here.
        requireView().findViewById<TextView>(R.id.txtMeseAnno).setText(
            "" + DateFormatSymbols().months.get(binding.calendarView.getFirstDayOfCurrentMonth().month) + " " + (1900 + binding.calendarView.getFirstDayOfCurrentMonth().year)
        )
    }

    override fun onResume() {
        super.onResume()

        // The fetch runs on every resume, so returning to the fragment reloads the events.
        ServerApi(this@CalendarioFragment.context).getCalendario(object : ApiCallComplete {
            override fun onSuccess(data: JSONObject) {
                // The reply can arrive after the view is destroyed. Returning early here stops
                // requireView and binding from being used with no view.
                if (view == null) return
                // Old markers are removed first, so repeated resumes do not add duplicate events.
                binding.calendarView.removeAllEvents()
                try {
                    // The response must hold a "Data" array. Each element is parsed by
                    // Calendario.fromJson, and any missing key throws JSONException.
                    val arr = data.getJSONArray("Data")
                    val len = arr.length()
                    for (i in 0 until len) {
                        val obj = arr.getJSONObject(i)
                        val calEvent = Calendario.fromJson(obj)
                        Log.d("GIO", ISODateToDate(calEvent.data).toString())
                        // Each marker is black and is placed at the epoch-millisecond time of the
                        // event's ISO date.
                        val ev = Event(
                            Color.BLACK,
                            ISODateToDate(calEvent.data).time,
                            calEvent
                        )
                        binding.calendarView.addEvent(ev)
                    }
                    // The calendar is revealed only after every entry has been added.
                    requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                    requireView().findViewById<CompactCalendarView>(R.id.calendarView).visibility = View.VISIBLE
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // As on failure, the calendar is revealed with the events parsed so far.
                    onFailure("Errore interno")
                }
            }

            override fun onFailure(message: String) {
                // The message is logged before the view check, so it is recorded even when the
                // view is already gone.
                Log.e("Calendario", message)
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
                requireView().findViewById<CompactCalendarView>(R.id.calendarView).visibility = View.VISIBLE
            }
        })
    }

}
