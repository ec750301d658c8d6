/*
 * Builds display strings for money amounts, recurring costs, durations, distances, speeds and
 * sensor input values. The static initializer fills tables once that map currency codes and
 * measurement units to string resource ids, and shared DecimalFormat instances fix how many
 * decimals appear. The unit methods pick a target unit from the MeasurementSystem, or a metric
 * default when the system is absent, and convert the value. They then append a name from
 * getUnitName only when that name is non-empty.
 */
package app.core;

import android.content.Context;

import com.elralix.android.client.app.entity.sensor.LastInputValue;
import com.elralix.xgps.client.app.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatterBuilder;

public abstract class MoneyFormatter {
    /**
     * Keys are currency codes such as "USD". Each value is a resource id that formatCurrency
     * passes, along with the formatted amount, to DisplayFormatter.formatResource.
     */
    public static final Map currencyNames;
    /**
     * Always prints two decimals, using the default locale's symbols because none are given, so
     * 3.5 prints as "3.50" in a US locale.
     */
    private static final DecimalFormat plainFormat;
    /**
     * Maps each unit to its label resource. Imperial and US gallon, mpg and gp100mile share one
     * label, and any unit missing from this table gets an empty name.
     */
    private static Map unitNames = null;
    /**
     * Allows up to two decimals and uses US symbols, so the separator is always a dot and trailing
     * zeros are dropped: 2.50 prints "2.5" and 3.0 prints "3".
     */
    private static final DecimalFormat shortFormat;
    /**
     * Like shortFormat but with a single decimal, so 12.34 prints "12.3".
     */
    private static final DecimalFormat compactFormat;

    static {
        plainFormat = new DecimalFormat("0.00");
        currencyNames = DeviceUtils.mapOf("RUB", R.string.currency_rub, "USD", R.string.currency_usd, "KZT", R.string.currency_kzt, "EUR", R.string.currency_eur, "BYR", R.string.currency_byr, "JPY", R.string.currency_jpy, "GBP", R.string.currency_gbp, "CHF", R.string.currency_chf, "CAD", R.string.currency_cad, "AUD", R.string.currency_aud, "NZD", R.string.currency_nzd, "PHP", R.string.currency_php, "KWD", R.string.currency_kwd, "BDT", R.string.currency_bdt);
        unitNames = DeviceUtils.mapOf(new Object[]{MeasureUnit.percent, R.string.percent, MeasureUnit.litre, R.string.litres, MeasureUnit.gallon_imp, R.string.gallon, MeasureUnit.gallon_us, R.string.gallon, MeasureUnit.kilometre, R.string.km, MeasureUnit.mile, R.string.mile, MeasureUnit.celsius, R.string.celsius, MeasureUnit.fahrenheit, R.string.fahrenheit, MeasureUnit.lp100km, R.string.lp100km, MeasureUnit.mpg_imp, R.string.mpg, MeasureUnit.mpg_us, R.string.mpg, MeasureUnit.kml, R.string.kml, MeasureUnit.gp100mile_imp, R.string.gp100mile, MeasureUnit.gp100mile_us, R.string.gp100mile, MeasureUnit.kmh, R.string.kmh, MeasureUnit.mph, R.string.mph, MeasureUnit.knot, R.string.knot, MeasureUnit.metre, R.string.metre, MeasureUnit.yard, R.string.yard, MeasureUnit.feet, R.string.feet, MeasureUnit.lph, R.string.lph, MeasureUnit.gph_imp, R.string.gph_imp, MeasureUnit.gph_us, R.string.gph_us, MeasureUnit.kmpg_us, R.string.kmpg_us, MeasureUnit.volt, R.string.voltage, MeasureUnit.ms2, R.string.ms2, MeasureUnit.rads, R.string.rads, MeasureUnit.nautical_mile, R.string.nautical_mile, MeasureUnit.litre_per_nmi, R.string.litre_per_nmi, MeasureUnit.ampere, R.string.ampere, MeasureUnit.milliampere, R.string.milliampere, MeasureUnit.ampere_hour, R.string.ampere_hour, MeasureUnit.watt_hour, R.string.watt_hour, MeasureUnit.kilowatt_hour, R.string.kilowatt_hour, MeasureUnit.watt_hour_per_km, R.string.watt_hour_per_km, MeasureUnit.kilowatt_hour_per_km, R.string.kilowatt_hour_per_km, MeasureUnit.pascal, R.string.pascal, MeasureUnit.kilopascal, R.string.kilopascal});
        shortFormat = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        shortFormat.setDecimalSeparatorAlwaysShown(false);
        compactFormat = new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));
        compactFormat.setDecimalSeparatorAlwaysShown(false);
    }

    /**
     * An empty currency leaves the bare number. A known code uses its resource template, and an
     * unknown code is appended after a space, so 12.5 with "XYZ" gives "12.50 XYZ".
     */
    public static String formatCurrency(Double value, String currency, Context context) {
        String result = plainFormat.format(value);
        if (!StringHelper.isEmpty(currency)) {
            Integer resId = (Integer) currencyNames.get(currency);
            if (resId != null) {
                result = DisplayFormatter.formatResource(context, resId, result);
            } else {
                result = result + " " + currency;
            }
        }

        return result;
    }

    /**
     * Wraps the formatCurrency result in a template for the active-day, every-day, monthly or
     * yearly mode. Any other mode, null included, returns the plain amount.
     */
    public static String formatCost(Double value, String currency, RepeatMode repeatMode, Context context) {
        currency = formatCurrency(value, currency, context);
        if (repeatMode == RepeatMode.activeday) {
            currency = context.getString(R.string.cost_active_day, new Object[]{currency});
        } else if (repeatMode == RepeatMode.everyday) {
            currency = context.getString(R.string.cost_daily_charge, new Object[]{currency});
        } else if (repeatMode == RepeatMode.monthly) {
            currency = context.getString(R.string.cost_month, new Object[]{currency});
        } else if (repeatMode == RepeatMode.every_year) {
            currency = context.getString(R.string.cost_year, new Object[]{currency});
        }

        return currency;
    }

    /**
     * The value is converted only when UnitConverter reports the two units as compatible;
     * otherwise it is shown unchanged and getUnitSuffix chooses the label.
     */
    public static String convertAndFormat(Context context, double value, MeasureUnit sourceUnit, MeasureUnit targetUnit, String fallbackUnits) {
        double converted = value;
        if (UnitConverter.areCompatible(sourceUnit, targetUnit)) {
            converted = sourceUnit.convertValue(targetUnit, value);
        }

        return shortFormat.format(converted) + " " + getUnitSuffix(context, sourceUnit, targetUnit, fallbackUnits);
    }

    /**
     * Days and hours are always included. Minutes appear only below 86400 seconds and seconds only
     * below 3600, so longer spans drop their smaller parts instead of rounding them. For 3725
     * seconds, the output shows 1 hour, 2 minutes and 5 seconds with their short labels.
     */
    public static String formatDuration(Context context, double seconds) {
        PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
        builder.appendDays().appendSuffix(" " + context.getString(R.string.days_short)).appendSeparator(" ").appendHours().appendSuffix(" " + context.getString(R.string.hours_short)).appendSeparator(" ");
        if (seconds < 86400.0D) {
            builder.appendMinutes().appendSuffix(" " + context.getString(R.string.minutes_short)).appendSeparator(" ");
        }

        if (seconds < 3600.0D) {
            builder.appendSeconds().appendSuffix(" " + context.getString(R.string.seconds_short));
        }

        // The int cast drops fractional seconds. The dayTime type has no weeks field, so 10 days
        // stay 10 days instead of becoming 1 week and 3 days.
        Period period = Period.seconds((int) seconds).normalizedStandard(PeriodType.dayTime());
        return builder.toFormatter().print(period);
    }

    /**
     * The target is the system's volume unit, or litres when the system or its volume unit is
     * null. The value's own units text serves as the label when no unit name applies.
     */
    public static String formatInputValue(Context context, LastInputValue value, MeasurementSystem system) {
        MeasureUnit targetUnit;
        if (system != null && system.getVolumeUnit() != null) {
            targetUnit = system.getVolumeUnit();
        } else {
            targetUnit = MeasureUnit.litre;
        }

        MeasureUnit sourceUnit = value.unitsType;
        return convertAndFormat(context, value.value, sourceUnit, targetUnit, value.units);
    }

    /**
     * Tries each source in turn: the input_field_<fieldName> resource, then for can_axle_load
     * fields that name without its last underscore, then input_type_<inputType> unless the type is
     * "custom" in any case. Failing all of these, it returns the field name with underscores
     * turned into spaces. getIdentifier returns 0 when no resource matches.
     */
    public static String getInputFieldLabel(Context context, String inputType, String fieldName) {
        int resId = context.getResources().getIdentifier("input_field_" + fieldName, "string", context.getPackageName());
        if (resId != 0) {
            return context.getString(resId);
        } else {
            if (fieldName.contains("can_axle_load")) {
                // Retry with the last underscore removed from the field name
                resId = fieldName.lastIndexOf("_");
                // resId briefly holds the index of the last underscore, so "can_axle_load_2"
                // becomes "can_axle_load2".
                String joinedName = fieldName.substring(0, resId) + fieldName.substring(resId + 1, fieldName.length());
                resId = context.getResources().getIdentifier("input_field_" + joinedName, "string", context.getPackageName());
                if (resId != 0) {
                    return context.getString(resId);
                }
            }

            if (!"custom".equalsIgnoreCase(inputType)) {
                resId = context.getResources().getIdentifier("input_type_" + inputType, "string", context.getPackageName());
                if (resId != 0) {
                    return context.getString(resId);
                }
            }

            // For example, "fuel_level" becomes "fuel level".
            return fieldName.replace("_", " ");
        }
    }

    public static String getUnitName(Context context, MeasureUnit unit) {
        Integer resId = (Integer) unitNames.get(unit);
        return resId == null ? "" : context.getResources().getString(resId);
    }

    /**
     * Returns an empty label when both units are null. Otherwise it gives the target's name when
     * the units are compatible, the source's name when the source has an i18n key, and failing
     * both the caller's fallback text, or empty. sourceUnit must be non-null unless targetUnit is
     * null too.
     */
    private static String getUnitSuffix(Context context, MeasureUnit sourceUnit, MeasureUnit targetUnit, String fallbackUnits) {
        if (sourceUnit == null && targetUnit == null) {
            return "";
        } else if (sourceUnit.isCompatibleWith(targetUnit)) {
            return getUnitName(context, targetUnit);
        } else if (sourceUnit.getI18nKey() != null) {
            return getUnitName(context, sourceUnit);
        } else {
            return fallbackUnits == null ? "" : fallbackUnits;
        }
    }

    /**
     * Converts into the system's distance unit, rounds half up to scale decimals, and formats with
     * shortFormat, which caps the result at two decimals even for a larger scale. A converted
     * 12.36 at scale 1 gives 12.4.
     */
    public static String formatDistanceKm(Context context, double kilometres, MeasurementSystem system, int scale) {
        MeasureUnit unit;
        if (system == null) {
            unit = MeasureUnit.kilometre;
        } else {
            unit = system.getDistanceUnit();
        }

        kilometres = MeasureUnit.kilometre.convertValue(unit, kilometres);
        kilometres = (new BigDecimal(kilometres)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
        String unitName = getUnitName(context, unit);
        String suffix;
        // Only a non-empty name gets a leading space, so an unnamed unit leaves no trailing blank.
        if (!unitName.isEmpty()) {
            suffix = " " + unitName;
        } else {
            suffix = unitName;
        }

        return shortFormat.format(kilometres) + suffix;
    }

    /**
     * Like formatDistanceKm but in the system's length unit and with no rounding step;
     * compactFormat limits the output to one decimal.
     */
    public static String formatDistanceM(Context context, double metres, MeasurementSystem system) {
        MeasureUnit unit;
        if (system == null) {
            unit = MeasureUnit.metre;
        } else {
            unit = system.getLengthUnit();
        }

        metres = MeasureUnit.metre.convertValue(unit, metres);
        String unitName = getUnitName(context, unit);
        String suffix;
        if (!unitName.isEmpty()) {
            suffix = " " + unitName;
        } else {
            suffix = unitName;
        }

        return compactFormat.format(metres) + suffix;
    }

    public static String formatSpeed(Context context, int speed, MeasurementSystem system) {
        return formatSpeedWithSeparator(context, speed, system, " ");
    }

    /**
     * Converts whole km/h to the system's speed unit, or keeps km/h when there is no system, and
     * casts the result back to int. The separator goes before the unit name only when a name
     * exists.
     */
    public static String formatSpeedWithSeparator(Context context, int speed, MeasurementSystem system, String separator) {
        MeasureUnit unit;
        if (system == null) {
            unit = MeasureUnit.kmh;
        } else {
            unit = system.getSpeedUnit();
        }

        speed = (int) MeasureUnit.kmh.convertIntValue(unit, speed);
        String unitName = getUnitName(context, unit);
        if (!unitName.isEmpty()) {
            unitName = separator + unitName;
        }

        return speed + unitName;
    }
}
