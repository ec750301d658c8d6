/*
 * Supplier that returns the one object it was built with; equality and hash code follow that
 * object, including null.
 */
package app.core;

import com.google.common.base.Objects;
import com.google.common.base.Supplier;

import java.io.Serializable;
import java.util.Arrays;

final class InstanceSupplier implements Serializable, Supplier {
    final Object instance;

    InstanceSupplier(Object obj) {
        this.instance = obj;
    }

    @Override
    public final Object get() {
        return this.instance;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof InstanceSupplier) {
            // Objects.equal counts two null instances as equal.
            return Objects.equal(this.instance, ((InstanceSupplier) obj).instance);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A one-element array hash gives 31 plus the instance's hash code, or 31 for null.
        return Arrays.hashCode(new Object[]{this.instance});
    }

    @Override
    public final String toString() {
        String valueOf = String.valueOf(this.instance);
        // The extra 22 covers the 21-character prefix plus the closing parenthesis.
        StringBuilder sb = new StringBuilder(valueOf.length() + 22);
        sb.append("Suppliers.ofInstance(");
        sb.append(valueOf);
        sb.append(")");
        return sb.toString();
    }
}
