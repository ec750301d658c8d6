package app.core

import android.content.Context
import android.view.View
import android.widget.TextView
import com.elralix.android.client.app.api.tracker.SensorValueResponse
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.xgps.client.app.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Card with the tracker's battery charge and board voltage, and when the battery last reported.
 */
class PowerCard(
    context: Context,
    trackerId: Int,
    appData: TrackerStore,
    private val readings: SensorValueResponse,
) : Card(context, context.getString(R.string.battery_card_label), R.layout.card_power, trackerId, appData) {
    private var chargeLevelText: TextView? = null
    private var boardVoltageText: TextView? = null
    private var updatedTimeText: TextView? = null

    override fun getViewType(): Int = 3

    override fun bindViews(view: View) {
        chargeLevelText = view.findViewById(R.id.chargeLevelText)
        boardVoltageText = view.findViewById(R.id.boardVoltageText)
        updatedTimeText = IncludeUpdatedTimeBinding.bind(view.findViewById(R.id.includeUpdatedTime)).timeText
    }

    override fun updateState(state: SourceState?) {
        if (state == null) return
        // A dash stands for an unknown level.
        val level = state.batteryLevel?.toString() ?: " \u2014 "
        chargeLevelText!!.text = DisplayFormatter.formatResource(context, R.string.battery_charge_level, level)
        val batteryUpdate = state.batteryUpdate
        if (batteryUpdate == null) {
            updatedTimeText!!.text = ""
        } else {
            updatedTimeText!!.text = context.getString(R.string.updated_label) + ": " +
                DisplayFormatter.formatDateWithTime(batteryUpdate, context)
        }
        // The board voltage line shows only while the sensor has a value, e.g. "13.8 V".
        val boardVoltage = readings.findBoardVoltage()?.value
        if (boardVoltage == null) {
            boardVoltageText!!.visibility = View.GONE
        } else {
            boardVoltageText!!.visibility = View.VISIBLE
            boardVoltageText!!.text = DisplayFormatter.formatResource(
                context, R.string.battery_board_voltage, VALUE_FORMAT.format(boardVoltage),
            )
        }
    }

    companion object {
        private val VALUE_FORMAT = DecimalFormat("0.0#", DecimalFormatSymbols(Locale.US))
    }
}
