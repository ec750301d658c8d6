/*
 * Two-value light or dark theme choice.
 */
package app.core;

public enum ThemeMode {
    LIGHT,
    DARK
}
