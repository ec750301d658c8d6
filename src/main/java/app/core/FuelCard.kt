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

/**
 * Card with the fuel readings of the tracker, one row per tank, in the user's units.
 */
class FuelCard(
    context: Context,
    layoutRes: Int,
    trackerId: Int,
    private val fuelData: SensorValueResponse,
    appData: TrackerStore,
) : Card(context, context.getString(R.string.fuel_card_label), layoutRes, trackerId, appData) {
    private var binding: FuelViewBinding? = null
    private val adapter = FuelAdapter()

    override fun getViewType(): Int = 6

    override fun bindViews(view: View) {
        binding = FuelViewBinding.bind(view)
    }

    override fun onViewCreated(view: View) {
        binding!!.fuelList.adapter = adapter
    }

    override fun updateState(state: SourceState?) {
        adapter.notifyDataSetChanged()
        val updateTime = fuelData.updateTime
        binding!!.updatedTimeBinding.timeText.text = if (updateTime == null) "" else
            context.getString(R.string.updated_label) + ": " + DisplayFormatter.formatDateWithTime(updateTime, context)
    }

    inner class FuelAdapter : BaseAdapter() {
        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount() = fuelData.inputs.size

        override fun getItem(position: Int): LastInputValue = fuelData.inputs[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: inflater.inflate(R.layout.card_sensors_item, parent, false)
            val input = getItem(position)
            // An unnamed input is "Fuel level" when alone, else "Tank N" counting from 1.
            val label = when {
                !StringHelper.isEmpty(input.label) -> input.label
                count <= 1 -> context.getString(R.string.fuel_card_level)
                else -> DisplayFormatter.formatResource(context, R.string.fuel_card_tank, position + 1)
            }
            val value = input.value?.let {
                UnitFormatter.convertAndFormat(
                    context, it.toDouble(), input.unitsType,
                    input.toUnitsInMeasurementSystem(appData.userInfo.measurementSystem), input.units,
                )
            } ?: " \u2014 "
            view.findViewById<TextView>(R.id.sensorItemLabel)!!.text = label
            view.findViewById<TextView>(R.id.sensorItemValue)!!.text = value
            return view
        }
    }
}
