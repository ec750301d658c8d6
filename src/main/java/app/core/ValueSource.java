/*
 * Source of package values that lists all values, looks one up by PackageName and reports whether
 * it is loaded.
 */
package app.core;

import java.util.Collection;

public interface ValueSource extends ValueContainer {
    Collection values();

    PackageValue get(PackageName packageName);

    boolean isLoaded();
}
