/*
 * Fills a card that reuses the sensors card layout with two lists built from the OBD2/CAN data
 * given at construction: the readings, with converted units, and the named states, sorted by name.
 * updateState rebuilds both lists from that data each time. Each adapter refreshes when its rows
 * are replaced. The update time line is set only when the readings carry a time.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.elralix.android.client.app.entity.sensor.StateType
import com.elralix.android.client.app.entity.tracker.Obd2CanState
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.xgps.client.app.R

/**
 * Card with the tracker's OBD2 and CAN data: the diagnostic readings and the named vehicle
 * states (doors, belts, trouble codes...), as the sensors card shows its readings.
 */
class Obd2CanCard(
    context: Context,
    appData: TrackerStore,
    trackerId: Int,
    private val obd2CanState: Obd2CanState,
) : Card(context, context.getString(R.string.obd2_card_label), R.layout.card_sensors, trackerId, appData) {
    private lateinit var binding: SensorCardBinding
    private val inputAdapter = RowAdapter()
    private val stateAdapter = RowAdapter()

    override fun getViewType(): Int = 14

    override fun bindViews(view: View) {
        binding = SensorCardBinding.bind(view)
    }

    /**
     * Needs bindViews to have run first: binding is lateinit, and reading it earlier throws.
     */
    override fun onViewCreated(view: View) {
        binding.sensorInputList.adapter = inputAdapter
        binding.sensorStateList.adapter = stateAdapter
    }

    override fun updateState(state: SourceState?) {
        val measurementSystem = appData.userInfo.measurementSystem
        // A reading without its own label gets one built from its type and name. Its value is
        // converted from the reading's units into the unit the user's measurement system gives it,
        // and a null value shows as a dash.
        inputAdapter.rows = obd2CanState.diagnosticInputs.inputs.map { input ->
            val label = if (!StringHelper.isEmpty(input.label)) input.label
            else MoneyFormatter.getInputFieldLabel(context, input.type, input.name)
            val value = input.value?.let {
                UnitFormatter.convertAndFormat(
                    context, it.toDouble(), input.unitsType,
                    input.toUnitsInMeasurementSystem(measurementSystem), input.units,
                )
            } ?: " \u2014 "
            Pair(label, value)
        }
        // toSortedMap orders the states by name, so the rows keep the same order across updates.
        stateAdapter.rows = obd2CanState.states.toSortedMap().map { (name, value) -> stateRow(name, value) }
        obd2CanState.diagnosticInputs.updateTime?.let { updateTime ->
            binding.updateTimeLayout.updateTimeText.text = context.getString(R.string.updated_label) + ": " +
                DisplayFormatter.formatDateWithTime(updateTime, context)
        }
    }

    /**
     * A known state shows its title, and for two-state types "1"/"true" as the active text and
     * anything else as the inactive one; other values and unknown names show as they are.
     */
    private fun stateRow(name: String, value: String?): Pair<String, String> {
        // The name must match a StateType constant exactly, case included; any other name shows as
        // the raw name and value.
        val type = StateType.values().firstOrNull { it.name == name } ?: return Pair(name, value ?: " \u2014 ")
        val label = context.getString(type.titleId)
        // An activeStringId of 0 marks a type without active and inactive texts, so its raw value
        // is shown.
        if (type.activeStringId == 0 || value == null) {
            return Pair(label, value ?: " \u2014 ")
        }
        // For example, "1", "true" and "TRUE" count as active, while "0" or "yes" count as
        // inactive.
        val active = value == "1" || value.equals("true", true)
        return Pair(label, context.getString(if (active) type.activeStringId else type.inactiveStringId))
    }

    inner class RowAdapter : BaseAdapter() {
        var rows: List<Pair<String, String>> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        /**
         * Created with the card's context when the card itself is constructed.
         */
        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount() = rows.size

        override fun getItem(position: Int) = rows[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are reused and both texts are overwritten, so no earlier row's data
            // remains.
            val view = convertView ?: inflater.inflate(R.layout.card_sensors_item, parent, false)
            view.findViewById<TextView>(R.id.sensorItemLabel)!!.text = rows[position].first
            view.findViewById<TextView>(R.id.sensorItemValue)!!.text = rows[position].second
            return view
        }
    }
}
