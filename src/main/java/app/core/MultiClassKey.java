/*
 * Value-style key built from three Class references, meant for use in hash-based collections.
 * equals and hashCode both use all three fields; the first two must be non-null, while the third
 * may be null. set() reassigns all three in place, so a key mutated while stored in a hash
 * collection can no longer be found.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public class MultiClassKey
{
    private Class first;
    private Class second;
    private Class third;
    
    public MultiClassKey() {
    }
    
    public MultiClassKey(final Class class1, final Class class2, final Class class3) {
        this.set(class1, class2, class3);
    }
    
    public void set(final Class first, final Class second, final Class third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final MultiClassKey multiClassKey = (MultiClassKey)o;
        // first and second are dereferenced directly, so a null there throws NullPointerException;
        // third goes through a null-safe comparison.
        return this.first.equals(multiClassKey.first) && this.second.equals(multiClassKey.second) && Intrinsics.areEqual(this.third, multiClassKey.third);
    }
    
    @Override
    public int hashCode() {
        final int hashCode = this.first.hashCode();
        final int hashCode2 = this.second.hashCode();
        // Result is (h1*31 + h2)*31 + h3 with int overflow wrapping; e.g. h1=1, h2=2, null third
        // gives (31+2)*31 + 0 = 1023.
        final int n = (hashCode * 31 + hashCode2) * 31;
        final int hashCode3;
        final Class third = this.third;
        if (third != null) {
            hashCode3 = third.hashCode();
        }
        else {
            hashCode3 = 0;
        }
        return n + hashCode3;
    }
    
    @Override
    public String toString() {
        // The third class is left out of the text, so keys differing only in third print
        // identically.
        final StringBuilder sb = new StringBuilder();
        sb.append("MultiClassKey{first=");
        sb.append(this.first);
        sb.append(", second=");
        sb.append(this.second);
        sb.append('}');
        return sb.toString();
    }
}
