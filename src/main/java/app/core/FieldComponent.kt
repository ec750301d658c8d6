package app.core

/**
 * A form field that checks its own input: hasError is true while the value can't be saved.
 */
interface FieldComponent {
    fun hasError(): Boolean
}
