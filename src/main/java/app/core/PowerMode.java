/*
 * Enumerates five power modes, declared from no power to high speed.
 */
package app.core;

public enum PowerMode {
   NO_POWER,
   LOW_POWER,
   BALANCED_POWER_ACCURACY,
   HIGH_ACCURACY,
   HIGH_SPEED;
}
