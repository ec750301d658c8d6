/*
 * Lists the measurement units, each with a numeric code and an i18n key. Variants of one kind
 * share a key: both gallons use "gallon" and both mpg units use "mpg". Compatibility checks and
 * conversions are delegated to UnitConverter, using the converter found for the source unit.
 */
package app.core;

public enum MeasureUnit {

    /**
     * custom is built with a null key, so getI18nKey returns null for it and callers must handle
     * that.
     */
    custom(0, null), percent(1, "percent"),
    litre(2, "litre"), gallon_imp(3, "gallon"), gallon_us(4, "gallon"),
    kilometre(5, "kilometre"), mile(6, "mile"),
    celsius(7, "celsius"), fahrenheit(8, "fahrenheit"),
    lp100km(9, "lp100km"),
    mpg_imp(10, "mpg"), mpg_us(11, "mpg"),
    kml(12, "kml"),
    gp100mile_imp(13, "gp100mile"), gp100mile_us(14, "gp100mile"),
    kmh(15, "kmh"), mph(16, "mph"),
    knot(17, "knot"), metre(18, "metre"),
    yard(19, "yard"), feet(20, "feet"),
    lph(21, "lph"), gph_imp(22, "gph"), gph_us(23, "gph"),
    volt(24, "volt"),
    second(25, "second"), minute(26, "minute"),
    hour(27, "hour"), day(28, "day"),
    week(29, "week"),
    kmpg_us(30, "kmpg"), ms2(31, "ms2"), rads(32, "rads"),
    nautical_mile(33, "nautical_mile"), litre_per_nmi(34, "litre_per_nmi"),
    ampere(35, "ampere"), ampere_hour(36, "ampere_hour"),
    watt_hour(37, "watt_hour"), watt_hour_per_km(38, "watt_hour_per_km"),
    milliampere(39, "milliampere"), kilowatt_hour(40, "kilowatt_hour"),
    kilowatt_hour_per_km(41, "kilowatt_hour_per_km"),
    pascal(42, "pascal"), kilopascal(43, "kilopascal")
    ;

    private final int code;
    private final String i18nKey;

    MeasureUnit(int code, String i18nKey) {
        this.code = code;
        this.i18nKey = i18nKey;
    }

    public String getI18nKey() {
        return this.i18nKey;
    }

    public boolean isCompatibleWith(MeasureUnit u) {
        return UnitConverter.areCompatible(this, u);
    }

    /**
     * Looks up the converter for this unit and converts v from this unit into target.
     * convertIntValue follows the same path through convertInt.
     */
    public double convertValue(MeasureUnit target, double v) {
        return UnitConverter.forUnit(this).convert(target, v);
    }

    public double convertIntValue(MeasureUnit target, int v) {
        return UnitConverter.forUnit(this).convertInt(target, v);
    }
}
