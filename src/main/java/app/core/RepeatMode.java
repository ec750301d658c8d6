/*
 * Fixed set of repeat schedules; the constant names keep their lowercase spelling.
 */
package app.core;

public enum RepeatMode {
    monthly,
    activeday,
    everyday,

    every_year;
}
