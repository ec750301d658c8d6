/*
 * Shows a tracker's odometer or engine-hours counter as eight digit cells (seven whole digits and
 * one tenth), with a unit label, a hint and the last-update time. The constructor fixes the
 * counter type and measurement system and builds the header and popup menu. bindViews must run
 * before anything reads the binding, and updateState redraws from the stored value, unit and
 * timestamp. setValue records a new reading and its time. Menu clicks either flip the odometer
 * between kilometres and miles or open a correction dialog filled with the current value.
 */
package app.core;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elralix.android.client.app.entity.tracker.CounterType;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.xgps.client.app.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.joda.time.DateTime;

public final class CounterCard extends Card implements OnMenuItemClickListener {
    private final AppCompatActivity activity;
    private CardCounterBinding binding;
    private final CounterType counterType;
    /**
     * Time of the last reading: set to now by the constructor and by each setValue, and shown by
     * updateState.
     */
    private DateTime lastUpdated;
    private final MeasurementSystem measurementSystem;
    /**
     * Display unit for the odometer, set from the measurement system in buildMenu and flipped by
     * toggleUnits. It stays null for engine hours, which never read it.
     */
    private MeasureUnit units;
    /**
     * Stored counter reading. For the odometer it is in kilometres and is converted to a display
     * unit only when drawn or put into the dialog.
     */
    private double value;

    public CounterCard(AppCompatActivity ctx, int trackerId, double value, CounterType counterType, TrackerStore appData) {
        super(ctx, null, R.layout.card_counter, trackerId, appData);
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(counterType, "type");
        Intrinsics.checkNotNullParameter(appData, "appData");
        this.activity = ctx;
        this.value = value;
        this.counterType = counterType;
        DateTime now = DateTime.now();
        Intrinsics.checkNotNullExpressionValue(now, "now()");
        this.lastUpdated = now;
        MeasurementSystem system;
        // Without user info the card falls back to metric units.
        if (appData.getUserInfo() == null) {
            system = MeasurementSystem.metric;
        } else {
            system = appData.getUserInfo().measurementSystem;
            Intrinsics.checkNotNullExpressionValue(system, "appData.userInfo.measurementSystem");
        }
        this.measurementSystem = system;
        TextContent content = new TextContent(ctx);
        String string = ctx.getString(counterType.getTitleId());
        Intrinsics.checkNotNullExpressionValue(string, "ctx.getString(type.titleId)");
        content.setTitle(string);
        buildMenu(content);
        setHeader(content);
    }

    /**
     * Fails fast if called before bindViews has set the binding.
     */
    private final CardCounterBinding getBinding() {
        CardCounterBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        return binding;
    }

    private final boolean isKmOrMile(MeasureUnit units) {
        boolean kmOrMile;
        switch (units) {
            case kilometre:
            case mile:
                kmOrMile = true;
                break;
            default:
                kmOrMile = false;
                break;
        }
        return kmOrMile;
    }

    /**
     * The dialog value uses the account's distance unit, not the unit toggled on the card. An
     * odometer at 1234.56 km in a metric account becomes the string 1234.6 after HALF_UP rounding
     * to one decimal. Any other counter type sends 0.0 and no unit.
     */
    private final void showCorrectDialog() {
        double convertValue;
        Bundle bundle = new Bundle();
        CounterType counterType = this.counterType;
        if (counterType == CounterType.ODOMETER) {
            convertValue = MeasureUnit.kilometre.convertValue(this.measurementSystem.getDistanceUnit(), this.value);
            bundle.putString("MEASURE_UNIT", UnitFormatter.getUnitName(this.activity, this.measurementSystem.getDistanceUnit()));
        } else if (counterType == CounterType.ENGINE_HOURS) {
            convertValue = this.value;
            bundle.putString("MEASURE_UNIT", this.activity.getString(R.string.hours_short));
        } else {
            convertValue = 0.0d;
        }
        // new BigDecimal(double) keeps the exact binary value of the double, so rounding acts on
        // that value rather than on its shortest decimal form.
        String bigDecimal = new BigDecimal(convertValue).setScale(1, RoundingMode.HALF_UP).toString();
        Intrinsics.checkNotNullExpressionValue(bigDecimal, "BigDecimal(convertedValu…gMode.HALF_UP).toString()");
        bundle.putString("COUNTER_VALUE", bigDecimal);
        bundle.putSerializable("COUNTER_TYPE", this.counterType);
        DialogFragment dialog = new CorrectCounterDialog();
        dialog.setArguments(bundle);
        showDialog(this.activity, dialog, "correct_counter_dialog");
    }

    private final void toggleUnits() {
        // Any unit other than kilometres switches to kilometres. The menu shows this toggle only
        // while the unit is kilometres or miles.
        this.units = this.units == MeasureUnit.kilometre ? MeasureUnit.mile : MeasureUnit.kilometre;
        refresh();
        getBinding().unitLabel.setText(UnitFormatter.getUnitName(this.activity, this.units));
    }

    /**
     * Formats to exactly seven zero-padded whole digits and one decimal, so each character has a
     * fixed position. For example, 1234.56 becomes 0001234.6: characters 0 to 6 go to digit1 to
     * digit7, and the character at 8 goes to digit8. Digits above the seventh are dropped, so
     * 12345678.9 shows as 2345678.9.
     */
    private final void displayDigits(double value) {
        DecimalFormat decimalFormat = new DecimalFormat("#######.#");
        decimalFormat.setMinimumIntegerDigits(7);
        decimalFormat.setMaximumIntegerDigits(7);
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setMaximumFractionDigits(1);
        String formattedCounter = decimalFormat.format(value);
        TextView textView = getBinding().digit1;
        Intrinsics.checkNotNullExpressionValue(formattedCounter, "dx");
        String substring = formattedCounter.substring(0, 1);
        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
        textView.setText(substring);
        TextView textView2 = getBinding().digit2;
        String substring2 = formattedCounter.substring(1, 2);
        Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String…ing(startIndex, endIndex)");
        textView2.setText(substring2);
        TextView textView3 = getBinding().digit3;
        String substring3 = formattedCounter.substring(2, 3);
        Intrinsics.checkNotNullExpressionValue(substring3, "this as java.lang.String…ing(startIndex, endIndex)");
        textView3.setText(substring3);
        TextView textView4 = getBinding().digit4;
        String substring4 = formattedCounter.substring(3, 4);
        Intrinsics.checkNotNullExpressionValue(substring4, "this as java.lang.String…ing(startIndex, endIndex)");
        textView4.setText(substring4);
        TextView textView5 = getBinding().digit5;
        String substring5 = formattedCounter.substring(4, 5);
        Intrinsics.checkNotNullExpressionValue(substring5, "this as java.lang.String…ing(startIndex, endIndex)");
        textView5.setText(substring5);
        TextView textView6 = getBinding().digit6;
        String substring6 = formattedCounter.substring(5, 6);
        Intrinsics.checkNotNullExpressionValue(substring6, "this as java.lang.String…ing(startIndex, endIndex)");
        textView6.setText(substring6);
        TextView textView7 = getBinding().digit7;
        String substring7 = formattedCounter.substring(6, 7);
        Intrinsics.checkNotNullExpressionValue(substring7, "this as java.lang.String…ing(startIndex, endIndex)");
        textView7.setText(substring7);
        // index 7 holds the decimal separator, the fraction digit follows it
        TextView textView8 = getBinding().digit8;
        String substring8 = formattedCounter.substring(8, 9);
        Intrinsics.checkNotNullExpressionValue(substring8, "this as java.lang.String…ing(startIndex, endIndex)");
        textView8.setText(substring8);
    }

    /**
     * Engine hours are shown as stored, with the short hours label.
     */
    private final void displayEngineHours() {
        getBinding().unitLabel.setText(R.string.hours_short);
        displayDigits(this.value);
    }

    /**
     * Converts the stored kilometre value into the card's current unit before drawing, so toggling
     * changes the digits as well as the label.
     */
    private final void displayOdometer() {
        getBinding().unitLabel.setText(UnitFormatter.getUnitName(this.activity, this.units));
        displayDigits(MeasureUnit.kilometre.convertValue(this.units, this.value));
    }

    /**
     * Odometer cards always get the menu, and which of its items show is decided each time it
     * opens. Engine-hours cards get a menu only when there is no master user or the privileges
     * allow tracker updates. Other counter types get none.
     */
    private final void buildMenu(TextContent content) {
        CounterType counterType = this.counterType;
        if (counterType == CounterType.ODOMETER) {
            content.setMenu(R.menu.tracker_counter_card, this);
            content.setMenuPreparer(new PopupMenuCallback() {
                @Override
                public boolean onPrepareMenu(PopupMenu popupMenu) {
                    String currentUnitName;
                    Intrinsics.checkNotNullParameter(popupMenu, "popupMenu");
                    if (CounterCard.this.getAppData().getMasterUser() == null || CounterCard.this.getAppData().getPrivileges().isAllowTrackerUpdate()) {
                        popupMenu.getMenu().findItem(R.id.action_correct).setVisible(true);
                    }
                    // units is read when the menu opens, not when the callback is built. It
                    // therefore sees the unit assigned below and any later toggle.
                    MeasureUnit currentUnitsType = CounterCard.this.units;
                    CounterCard counterCard = CounterCard.this;
                    Intrinsics.checkNotNullExpressionValue(currentUnitsType, "currentUnitsType");
                    if (!counterCard.isKmOrMile(currentUnitsType)) {
                        popupMenu.getMenu().findItem(R.id.action_change_km_mi).setVisible(false);
                        return true;
                    }
                    if (currentUnitsType == MeasureUnit.kilometre) {
                        currentUnitName = CounterCard.this.activity.getString(R.string.km);
                    } else {
                        currentUnitName = CounterCard.this.activity.getString(R.string.mile);
                    }
                    Intrinsics.checkNotNullExpressionValue(currentUnitName, "if (currentUnitsType == …                        }");
                    String otherUnitName = currentUnitsType == MeasureUnit.kilometre ? CounterCard.this.activity.getString(R.string.mile) : CounterCard.this.activity.getString(R.string.km);
                    Intrinsics.checkNotNullExpressionValue(otherUnitName, "if (currentUnitsType == …                        }");
                    // The title names the current unit first and the target unit second, for
                    // example km then mile while kilometres are shown.
                    String titleString = CounterCard.this.activity.getString(R.string.convert_mileage, new Object[]{currentUnitName, otherUnitName});
                    Intrinsics.checkNotNullExpressionValue(titleString, "ctx.getString(R.string.c…t_mileage, first, second)");
                    popupMenu.getMenu().findItem(R.id.action_change_km_mi).setTitle(titleString);
                    popupMenu.getMenu().findItem(R.id.action_change_km_mi).setVisible(true);
                    return true;
                }
            });
            // Only odometer cards set the display unit, and it starts as the account's distance
            // unit.
            this.units = this.measurementSystem.getDistanceUnit();
        } else if (CounterType.ENGINE_HOURS == counterType && (getAppData().getMasterUser() == null || getAppData().getPrivileges().isAllowTrackerUpdate())) {
            content.setMenu(R.menu.tracker_counter_card, this);
            content.setMenuPreparer(new EngineHoursMenuCallback());
        }
    }

    public final DateTime getLastUpdated() {
        return this.lastUpdated;
    }

    /**
     * Does not redraw: the new reading and time appear the next time updateState runs.
     */
    public final void setValue(double v) {
        this.value = v;
        DateTime now = DateTime.now();
        Intrinsics.checkNotNullExpressionValue(now, "now()");
        this.lastUpdated = now;
    }

    /**
     * Each counter type maps to its own view type. A type other than odometer or engine hours
     * throws.
     */
    @Override
    public int getViewType() {
        switch (this.counterType) {
            case ODOMETER:
                return 12;
            case ENGINE_HOURS:
                return 13;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Must run before updateState or toggleUnits, since both read the binding.
     */
    @Override
    protected void bindViews(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        this.binding = CardCounterBinding.bind(view);
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        int itemId = item.getItemId();
        if (itemId == R.id.action_change_km_mi) {
            toggleUnits();
        } else if (itemId == R.id.action_correct) {
            showCorrectDialog();
        }
    }

    @Override
    protected void updateState(SourceState state) {
        // Hint and update time are refreshed on every state change, then the digits for this
        // counter type.
        getBinding().hint.setText(this.activity.getString(this.counterType.getHintId()));
        CardTimeUpdater.Companion.showUpdateTime(getBinding().updateInfo.timeText, this.lastUpdated, DateTime.now());
        if (this.counterType == CounterType.ODOMETER) {
            displayOdometer();
        }
        if (this.counterType == CounterType.ENGINE_HOURS) {
            displayEngineHours();
        }
    }
}
