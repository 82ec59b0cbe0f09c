// Stand-in for the FancySwitch library (not served here): a two-state switch that reports each change
// to its listener as a FancyState (OFF when unchecked, ON when checked). Only the members the app calls.
package it.ngallazzi.fancyswitch

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

class FancyState(val id: State) {
    enum class State { ON, OFF }
}

class FancySwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs) {

    interface StateChangedListener {
        fun onChanged(newState: FancyState)
    }

    fun setSwitchStateChangedListener(listener: StateChangedListener) {
        setOnCheckedChangeListener { _, checked ->
            listener.onChanged(FancyState(if (checked) FancyState.State.ON else FancyState.State.OFF))
        }
    }
}
