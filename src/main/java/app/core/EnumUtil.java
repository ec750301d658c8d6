/*
 * Looks up an enum constant by name through Enum.valueOf on a raw class.
 */
package app.core;

abstract class EnumUtil {
    public static Object valueOfEnum(Class enumClass, String name) {
        return Enum.valueOf(enumClass, name);
    }
}
