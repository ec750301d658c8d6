package app.core;

/**
 * Outcome of checking a registration form's contact fields: the cleaned e-mail and phone, and
 * whether any field failed.
 */
public final class ValidationResult {
    public final String email;
    public final String phone;
    public final boolean hasError;

    public ValidationResult(String email, String phone, boolean hasError) {
        this.email = email;
        this.phone = phone;
        this.hasError = hasError;
    }
}
