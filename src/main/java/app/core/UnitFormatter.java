package app.core;

import android.content.Context;

import com.elralix.xgps.client.app.R;

import java.util.Locale;

/**
 * Formats values with their units in the user's measurement system: speeds, distances, sensor
 * values, money and tariff costs.
 */
public final class UnitFormatter {

    private UnitFormatter() {
    }

    /** The short name of the unit, e.g. "km/h"; a unit without a string gives its key. */
    public static String getUnitName(Context ctx, MeasureUnit unit) {
        if (unit == null) {
            return "";
        }
        if (unit == MeasureUnit.kilometre) {
            return ctx.getString(R.string.km);
        }
        String key = unit.getI18nKey() != null ? unit.getI18nKey() : unit.name();
        int id = ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
        return id != 0 ? ctx.getString(id) : key;
    }

    /** A speed given in km/h, converted to the system's speed unit, e.g. "54 km/h". */
    public static String formatSpeed(Context ctx, int speedKmh, MeasurementSystem system) {
        return formatSpeed(ctx, speedKmh, system, " ");
    }

    public static String formatSpeed(Context ctx, int speedKmh, MeasurementSystem system, String separator) {
        MeasureUnit unit = (system == null ? MeasurementSystem.metric : system).getSpeedUnit();
        double value = MeasureUnit.kmh.convertValue(unit, speedKmh);
        return Math.round(value) + separator + getUnitName(ctx, unit);
    }

    /** A distance given in kilometres, in the system's distance unit with the fraction digits. */
    public static String formatDistanceKm(Context ctx, double km, MeasurementSystem system, int digits) {
        MeasureUnit unit = (system == null ? MeasurementSystem.metric : system).getDistanceUnit();
        double value = MeasureUnit.kilometre.convertValue(unit, km);
        return String.format(Locale.getDefault(), "%." + digits + "f", value) + " " + getUnitName(ctx, unit);
    }

    /** A short distance given in metres, in the system's length unit, e.g. "120 m". */
    public static String formatDistance(Context ctx, double metres, MeasurementSystem system) {
        MeasureUnit unit = (system == null ? MeasurementSystem.metric : system).getLengthUnit();
        double value = MeasureUnit.metre.convertValue(unit, metres);
        return Math.round(value) + " " + getUnitName(ctx, unit);
    }

    /** The value converted from one unit to another, with the target unit's name. */
    public static String convertAndFormat(Context ctx, double value, MeasureUnit from, MeasureUnit to, String units) {
        double converted = value;
        String name = units;
        if (from != null && to != null && from.isCompatibleWith(to)) {
            converted = from.convertValue(to, value);
            name = to == MeasureUnit.custom ? units : getUnitName(ctx, to);
        }
        String number = converted == Math.rint(converted)
                ? String.valueOf((long) converted)
                : String.format(Locale.getDefault(), "%.2f", converted);
        return name == null || name.isEmpty() ? number : number + " " + name;
    }

    /** An amount of money in the currency (string currency_<code>), e.g. "12.50 USD". */
    public static String formatCurrency(Double amount, String currency, Context ctx) {
        String number = String.format(Locale.getDefault(), "%.2f", amount == null ? 0d : amount);
        if (currency == null) {
            return number;
        }
        int id = ctx.getResources().getIdentifier(
                "currency_" + currency.toLowerCase(Locale.ROOT), "string", ctx.getPackageName());
        return id != 0 ? DisplayFormatter.formatResource(ctx, id, number) : number + " " + currency;
    }

    /** A tariff's price for its charging period, e.g. "10.00 USD per month". */
    public static String formatCost(Double price, String currency, RepeatMode type, Context ctx) {
        String amount = formatCurrency(price, currency, ctx);
        if (type == null) {
            return amount;
        }
        switch (type) {
            case monthly:
                return ctx.getString(R.string.cost_month, amount);
            case activeday:
                return ctx.getString(R.string.cost_active_day, amount);
            case everyday:
                return ctx.getString(R.string.cost_daily_charge, amount);
            default:
                return ctx.getString(R.string.cost_year, amount);
        }
    }
}
