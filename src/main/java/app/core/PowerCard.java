/*
 * Shows a tracker's battery charge as text and as an icon level, the time of the last battery
 * report, and the board voltage read from a SensorValueResponse. updateState does all of the
 * filling from a SourceState. The board voltage line is hidden unless the response holds a voltage
 * input that has a value.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralix.android.client.app.api.tracker.SensorValueResponse;
import com.elralix.android.client.app.entity.sensor.LastInputValue;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.xgps.client.app.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Card with the tracker's battery charge (text and icon level), board voltage and when the battery
 * last reported.
 */
public class PowerCard extends Card {

    protected TextView chargeLevelText;
    protected ImageView chargeLevelIcon;
    protected TextView boardVoltageText;
    protected TextView updatedTimeText;

    /**
     * Fixed to Locale.US, so the decimal mark is always a dot. The pattern keeps one or two
     * decimals, so 12 shows as 12.0 and 13.456 as 13.46.
     */
    protected static final DecimalFormat VALUE_FORMAT = new DecimalFormat("0.0#", new DecimalFormatSymbols(Locale.US));

    private final SensorValueResponse sensorValues;

    public PowerCard(Context context, int trackerId, TrackerStore appData, SensorValueResponse sensorValues) {
        super(context, context.getString(R.string.battery_card_label), R.layout.card_battery, trackerId, appData);

        this.sensorValues = sensorValues;
    }

    @Override
    public int getViewType() {
        return 3;
    }

    @Override
    protected void bindViews(View view) {
        CardBatteryBinding binding = CardBatteryBinding.bind(view);
        chargeLevelText = binding.chargeLevelText;
        chargeLevelIcon = binding.chargeLevelIcon;
        boardVoltageText = binding.boardVoltageText;
        updatedTimeText = binding.updatedTimeBinding.timeText;
    }

    @Override
    protected void updateState(SourceState state) {
        // A null state (none loaded yet) leaves the views as they are.
        if (state == null) return;
        String level = " \u2014 ";
        // With no level the text gets a dash and the icon keeps its previous level; a level of 85
        // becomes the text "85" and icon level 85.
        if (state.batteryLevel != null) {
            level = state.batteryLevel + "";
            chargeLevelIcon.setImageLevel(state.batteryLevel);
        }
        chargeLevelText.setText(formatString(R.string.battery_charge_level, level));

        if (state.batteryUpdate == null) updatedTimeText.setText("");
        CardTimeUpdater.Companion.setUpdatedTime(getAppData(), updatedTimeText, state.batteryUpdate);

        LastInputValue boardVoltageValue = sensorValues.findBoardVoltage();
        // A missing board-voltage input and one without a value both hide the line, and GONE
        // leaves no gap in the layout.
        if (boardVoltageValue == null || boardVoltageValue.value == null) {
            boardVoltageText.setVisibility(View.GONE);
        } else {
            boardVoltageText.setVisibility(View.VISIBLE);
            boardVoltageText.setText(formatString(R.string.battery_board_voltage, VALUE_FORMAT.format(boardVoltageValue.value)));
        }
    }
}
