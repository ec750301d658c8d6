package app.core

import android.util.Patterns
import java.util.Locale

/**
 * The typed login or email as the user gateway takes it: the gateway host to ask, the trimmed
 * login name, and email checks.
 */
object EmailUtils {
    private const val GATEWAY_URL = "https://user-gateway.elralix.com"

    @JvmStatic
    fun getServerUrl(login: String): String = GATEWAY_URL

    /** Surrounding spaces dropped; an email address is also lower-cased. */
    @JvmStatic
    fun getLoginName(login: String): String {
        val trimmed = login.trim()
        return if (isValid(trimmed)) normalize(trimmed) else trimmed
    }

    @JvmStatic
    fun normalize(email: String): String = email.trim().lowercase(Locale.ROOT)

    @JvmStatic
    fun isValid(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
