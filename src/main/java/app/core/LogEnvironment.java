/*
 * Logging environments, each paired with a fixed integer that getNumber returns; UNKNOWN maps to 0
 * and PROD to 3.
 */
package app.core;

public enum LogEnvironment implements NumberedEnum {

    LOG_ENVIRONMENT_UNKNOWN(0),
    LOG_ENVIRONMENT_AUTOPUSH(1),
    LOG_ENVIRONMENT_STAGING(2),
    LOG_ENVIRONMENT_PROD(3);

    private final int number;

    LogEnvironment(final int number) {
        this.number = number;
    }

    @Override
    public int getNumber() {
        return number;
    }
}
