package app.core;

/**
 * Converts values between units of one kind (distance, volume, speed, ...). Each unit is a factor
 * of its kind's base unit; fuel economy per distance (mpg, km/l) is the inverse of litres per
 * 100 km.
 */
final class UnitConverter {

    private final MeasureUnit source;

    private UnitConverter(MeasureUnit source) {
        this.source = source;
    }

    static UnitConverter forUnit(MeasureUnit unit) {
        return new UnitConverter(unit);
    }

    static boolean areCompatible(MeasureUnit a, MeasureUnit b) {
        return a == b || (kind(a) != null && kind(a).equals(kind(b)));
    }

    double convertInt(MeasureUnit target, int v) {
        return convert(target, v);
    }

    /**
     * The value in target units; an incompatible target throws IllegalArgumentException.
     */
    double convert(MeasureUnit target, double v) {
        if (source == target) return v;
        if (!areCompatible(source, target)) {
            throw new IllegalArgumentException("Cannot convert " + source + " to " + target);
        }
        if (source == MeasureUnit.celsius) return v * 9 / 5 + 32;
        if (source == MeasureUnit.fahrenheit) return (v - 32) * 5 / 9;
        double base = isInverse(source) ? factor(source) / v : v * factor(source);
        return isInverse(target) ? factor(target) / base : base / factor(target);
    }

    private static boolean isInverse(MeasureUnit unit) {
        switch (unit) {
            case mpg_imp: case mpg_us: case kml: case kmpg_us:
                return true;
            default:
                return false;
        }
    }

    private static String kind(MeasureUnit unit) {
        switch (unit) {
            case kilometre: case mile: case metre: case yard: case feet: case nautical_mile:
                return "distance";
            case litre: case gallon_imp: case gallon_us:
                return "volume";
            case celsius: case fahrenheit:
                return "temperature";
            case lp100km: case mpg_imp: case mpg_us: case kml: case gp100mile_imp: case gp100mile_us: case kmpg_us:
                return "consumption";
            case kmh: case mph: case knot:
                return "speed";
            case lph: case gph_imp: case gph_us:
                return "flow";
            case second: case minute: case hour: case day: case week:
                return "time";
            case pascal: case kilopascal:
                return "pressure";
            default:
                return null;
        }
    }

    /**
     * Base units: kilometre, litre, km/h, l/h, second, pascal, l/100km (for inverse units the
     * base is the factor divided by the value); temperature converts by its formula above.
     */
    private static double factor(MeasureUnit unit) {
        switch (unit) {
            case mile: return 1.609344;
            case metre: return 0.001;
            case yard: return 0.0009144;
            case feet: return 0.0003048;
            case nautical_mile: return 1.852;
            case gallon_imp: return 4.54609;
            case gallon_us: return 3.785411784;
            case mph: return 1.609344;
            case knot: return 1.852;
            case gph_imp: return 4.54609;
            case gph_us: return 3.785411784;
            case minute: return 60;
            case hour: return 3600;
            case day: return 86400;
            case week: return 604800;
            case kilopascal: return 1000;
            case mpg_imp: return 282.480936;
            case mpg_us: case kmpg_us: return 235.214583;
            case kml: return 100;
            case gp100mile_imp: return 2.824809;
            case gp100mile_us: return 2.352146;
            default: return 1;
        }
    }
}
