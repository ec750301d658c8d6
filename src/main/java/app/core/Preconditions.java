/*
 * Static null guards that each return the value, or nothing, when it is present and throw
 * otherwise. checkSet throws IllegalStateException naming the required class, while the other
 * three throw NullPointerException.
 */
package app.core;

public abstract class Preconditions {
    public static void checkSet(Object obj, Class cls) {
        if (obj != null) {
            return;
        }
        // For example, a class Foo in package a.b gives the message "a.b.Foo must be set".
        throw new IllegalStateException(cls.getCanonicalName() + " must be set");
    }

    public static Object checkNonNull(Object obj) {
        // Throws NullPointerException when obj is null
        obj.getClass();
        return obj;
    }

    public static Object checkNotNullWithMessage(Object obj, String str) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException(str);
    }

    public static Object checkProvidesNonNull(Object obj) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
}
