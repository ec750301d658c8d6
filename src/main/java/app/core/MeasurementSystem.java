/*
 * Gives each unit system the unit used to show six kinds of value: distance, temperature, speed,
 * fuel consumption, volume and short length. imperial and us share the distance, temperature,
 * speed and length units and differ only in their mpg and gallon variants.
 */
package app.core;

/**
 * The user's system of units, and the unit it gives each kind of value.
 */
public enum MeasurementSystem {
    /**
     * Arguments go in the order distance, temperature, speed, consumption, volume, length. A new
     * constant must keep this order, since every argument has the same MeasureUnit type and a swap
     * still compiles.
     */
    metric(MeasureUnit.kilometre, MeasureUnit.celsius, MeasureUnit.kmh, MeasureUnit.lp100km, MeasureUnit.litre, MeasureUnit.metre),
    imperial(MeasureUnit.mile, MeasureUnit.fahrenheit, MeasureUnit.mph, MeasureUnit.mpg_imp, MeasureUnit.gallon_imp, MeasureUnit.feet),
    us(MeasureUnit.mile, MeasureUnit.fahrenheit, MeasureUnit.mph, MeasureUnit.mpg_us, MeasureUnit.gallon_us, MeasureUnit.feet);

    private final MeasureUnit distanceUnit;
    private final MeasureUnit temperatureUnit;
    private final MeasureUnit speedUnit;
    private final MeasureUnit consumptionUnit;
    private final MeasureUnit volumeUnit;
    private final MeasureUnit lengthUnit;

    MeasurementSystem(MeasureUnit distanceUnit, MeasureUnit temperatureUnit, MeasureUnit speedUnit,
                      MeasureUnit consumptionUnit, MeasureUnit volumeUnit, MeasureUnit lengthUnit) {
        this.distanceUnit = distanceUnit;
        this.temperatureUnit = temperatureUnit;
        this.speedUnit = speedUnit;
        this.consumptionUnit = consumptionUnit;
        this.volumeUnit = volumeUnit;
        this.lengthUnit = lengthUnit;
    }

    public MeasureUnit getDistanceUnit() {
        return distanceUnit;
    }

    public MeasureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    public MeasureUnit getSpeedUnit() {
        return speedUnit;
    }

    public MeasureUnit getConsumptionUnit() {
        return consumptionUnit;
    }

    /**
     * Fuel amounts use the volume unit, so getFuelUnit and getVolumeUnit return the same value.
     */
    public MeasureUnit getFuelUnit() {
        return volumeUnit;
    }

    public MeasureUnit getVolumeUnit() {
        return volumeUnit;
    }

    public MeasureUnit getLengthUnit() {
        return lengthUnit;
    }
}
