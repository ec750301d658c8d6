package app.core;

/**
 * Prepares an optional form value for a request: an empty value is sent as null, so the field is
 * left out.
 */
public final class ValueEncoder {
    private ValueEncoder() {
    }

    public static String encode(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
