/*
 * Three-way comparisons that return -1, 0 or 1; for booleans, false orders before true.
 */
package app.core;

public abstract class Comparisons {
    public static int compareInts(int x, int y) {
        return x < y ? -1 : x == y ? 0 : 1;
    }

    public static int compareBooleans(boolean x, boolean y) {
        return x == y ? 0 : x ? 1 : -1;
    }
}
