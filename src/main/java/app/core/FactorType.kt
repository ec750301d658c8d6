package app.core

/**
 * How the second-factor code is sent.
 */
enum class FactorType {
    EMAIL, SMS
}
