// Stand-in for the material date picker library (not served here): a DialogFragment showing the platform
// date picker on the given date and handing the picked year, zero-based month and day to the listener.
package com.shagi.materialdatepicker.date

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class DatePickerFragmentDialog : DialogFragment() {

    fun interface OnDateSetListener {
        fun onDateSet(view: DatePickerFragmentDialog, year: Int, monthOfYear: Int, dayOfMonth: Int)
    }

    private var listener: OnDateSetListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return DatePickerDialog(requireContext(), { _, year, month, day ->
            listener?.onDateSet(this, year, month, day)
        }, args.getInt("year"), args.getInt("month"), args.getInt("day"))
    }

    companion object {
        @JvmStatic
        fun newInstance(listener: OnDateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int): DatePickerFragmentDialog =
            DatePickerFragmentDialog().apply {
                this.listener = listener
                arguments = Bundle().apply {
                    putInt("year", year); putInt("month", monthOfYear); putInt("day", dayOfMonth)
                }
            }
    }
}
