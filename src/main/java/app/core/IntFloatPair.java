/*
 * Holds an int and a float as a value object, and both equality and hashing compare the float by
 * its bits.
 */
package app.core;

/** An immutable pair of an int and a float with value equality. */
public final class IntFloatPair {

    public final int index;
    public final float scale;

    public IntFloatPair(int index, float scale) {
        this.index = index;
        this.scale = scale;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || IntFloatPair.class != obj.getClass()) {
            return false;
        }

        IntFloatPair pair = (IntFloatPair) obj;
        // Float.compare treats NaN as equal to NaN and treats 0.0f and -0.0f as different, which
        // matches the bit-based hash.
        return index == pair.index && Float.compare(pair.scale, scale) == 0;
    }

    @Override public int hashCode() {
        int result = 17;
        result = 31 * result + index;
        result = 31 * result + Float.floatToIntBits(scale);
        return result;
    }
}
