/*
 * Shows a card with two lists built from a tracker's sensor data: door states taken from the
 * source state's additional map, and the input readings from the response passed in at
 * construction. The card first binds views, then attaches both adapters. After that, each
 * updateState call rebuilds the door list, shows the last update time and hands the state to the
 * input adapter, which re-sorts the readings. Both adapters inflate the same item layout of a
 * label and a value.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.elralix.android.client.app.api.tracker.SensorValueResponse
import com.elralix.android.client.app.entity.sensor.LastInputValue
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.xgps.client.app.R

class SensorCard(
        contentContext: Context,
        appData: TrackerStore,
        state: Int,
        private val readings: SensorValueResponse
) : Card(contentContext, contentContext.getString(R.string.sensor_card_label),
            R.layout.card_sensors, state, appData) {

    override fun getViewType(): Int = 8

    /**
     * Set in bindViews, so bindViews must run before onViewCreated or updateState touch the
     * layout.
     */
    private lateinit var binding: SensorCardBinding

    /**
     * Rebuilds the list from scratch on each call, so rows never pile up. If the additional map is
     * null, the list is left empty.
     */
    private fun fillSensorStates(state: SourceState) {
        sensorStates.clear()
        val stateMap = state.additional ?: return
        // Keys are walked in string order, so "door_state_10" comes before "door_state_2".
        for (key in stateMap.toSortedMap().keys){
            when {
                key.startsWith("light_state_") -> {
                    // light states are not listed
                }
                key.startsWith("door_state_") -> {
                    // The suffix must be an integer, or toInt throws. For example, "door_state_3"
                    // becomes number 3 and the label "<door label> #3".
                    val number = key.replace("door_state_", "").toInt()
                    val label = "${context.getString(R.string.source_state_door_label)} #$number"
                    val value = stateMap[key]
                    // Only the exact string "0" maps to the off text. A missing value, a
                    // non-string value or any other string maps to the on text.
                    val valueString = if ((value?.value as? String) == "0"){
                        context.getString(R.string.source_state_door_off)
                    } else {context.getString(R.string.source_state_door_on)}

                    sensorStates.add(Pair(label, valueString))
                }
                else -> {
                }
            }
        }
    }

    override fun bindViews(view: View) {
        binding = SensorCardBinding.bind(view)
    }

    override fun onViewCreated(view: View) {
        binding.sensorInputList.adapter = inputAdapter
        binding.sensorStateList.adapter = stateAdapter
    }

    /**
     * A null state leaves the previous door rows in place, but the list is still refreshed and the
     * null state is still passed to the input adapter.
     */
    override fun updateState(state: SourceState?) {
        if (state != null) {
            fillSensorStates(state)
        }
        stateAdapter.notifyDataSetChanged()
        // The update time is shown only when the response carries one.
        readings.updateTime?.let { updateTime ->
            CardTimeUpdater.Companion.showUpdateTime(binding.updateTimeLayout.updateTimeText, updateTime, readings.userTime)
        }
        inputAdapter.setSourceState(state)
    }

    private val inputAdapter = InputAdapter()
    private val stateAdapter = SensorStateAdapter()

    /**
     * Shared by fillSensorStates, which fills it, and SensorStateAdapter, which reads it, so the
     * adapter must be notified after each rebuild.
     */
    private val sensorStates = mutableListOf<Pair<String, String>>()

    inner class SensorStateAdapter : BaseAdapter() {

        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount() = sensorStates.size

        override fun getItem(pos: Int) = sensorStates[pos]

        override fun getItemId(pos: Int) = pos.toLong()

        override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
            val view = convertView ?: inflater.inflate(R.layout.card_sensors_item, parent, false)
            val label = view.findViewById<TextView>(R.id.sensorItemLabel)
            val value = view.findViewById<TextView>(R.id.sensorItemValue)
            val item = getItem(pos)
            label.text = item.first
            value.text = item.second
            return view
        }
    }

    inner class InputAdapter : BaseAdapter() {

        /**
         * The last state passed in, read by getView to work out luminosity rows.
         */
        private var selectedState: SourceState? = null

        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * The inputs are re-sorted by label on each call. If the response has no inputs, the
         * earlier list is kept.
         */
        fun setSourceState(state: SourceState?) {
            selectedState = state
            readings.inputs?.let {
                inputs = it.sortedWith(compareBy { input -> input.label })
            }
            notifyDataSetChanged()
        }

        var inputs: List<LastInputValue> = listOf()

        override fun getCount() = inputs.size

        override fun getItem(pos: Int) = inputs[pos]

        override fun getItemId(pos: Int) = pos.toLong()

        override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: inflater.inflate(R.layout.card_sensors_item, parent, false)
            val item = getItem(pos)

            if (item.isBoardVoltage) {
                view.visibility = View.GONE
                return view
            } else {
                view.visibility = View.VISIBLE
            }

            val label = view.findViewById<TextView>(R.id.sensorItemLabel)
            val value = view.findViewById<TextView>(R.id.sensorItemValue)
            // An empty label falls back to a label built from the input's type and name.
            val labelStr = if (!StringHelper.isEmpty(item.label))
                item.label else
                MoneyFormatter.getInputFieldLabel(context, item.type, item.name)
            val measurementSystem = appData.getUserInfo().measurementSystem
            val valueStr: String
            val thisValue = item.value
            // A reading with no value shows a dash and skips the unit conversion.
            if (thisValue == null) {
                valueStr = " — "
            } else {
                if (item.isLuminosity) {
                    val state = item.getStateForLuminosity(item.name, selectedState)
                    // A luminosity input with no matching state is hidden rather than shown blank.
                    if (state == null) {
                        view.visibility = View.GONE
                        return view
                    } else {
                        // A true state maps to the luminosity_off string and false to
                        // luminosity_on.
                        valueStr = if (state) {
                            context.getString(R.string.source_state_luminosity_off)
                        } else {
                            context.getString(R.string.source_state_luminosity_on)
                        }
                    }
                } else {
                    // Temperatures in the custom unit are converted as if they were Celsius.
                    // Temperatures always convert to the user's measurement-system temperature
                    // unit, and other readings go to the unit chosen by
                    // toUnitsInMeasurementSystem.
                    val from = if (item.isTemperature &&
                            item.unitsType == MeasureUnit.custom)
                        MeasureUnit.celsius else
                        item.unitsType
                    val to = if (item.isTemperature)
                        measurementSystem.temperatureUnit else
                        item.toUnitsInMeasurementSystem(measurementSystem)
                    valueStr = UnitFormatter.convertAndFormat(context, thisValue.toDouble(),
                            from, to, item.units)
                }
            }

            label.text = labelStr
            value.text = valueStr
            return view
        }
    }
}
