package app.core

/**
 * What a user/auth answer asks for next: SECOND_FACTOR_REQUIRED means the hash waits for a code.
 */
enum class AuthType {
    SECOND_FACTOR_REQUIRED
}
