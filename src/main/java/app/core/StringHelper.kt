package app.core

/** Null-safe string checks used across the app. */
object StringHelper {
    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.length == 0

    @JvmStatic
    fun isNullOrEmpty(s: CharSequence?): Boolean = isEmpty(s)

    @JvmStatic
    fun isNotEmpty(s: CharSequence?): Boolean = !isEmpty(s)

    /** True also for a string of whitespace only. */
    @JvmStatic
    fun isBlank(s: CharSequence?): Boolean = s == null || s.isBlank()
}
