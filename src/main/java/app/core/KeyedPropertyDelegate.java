/*
 * Read-only property delegate that reads its value from the owning PropertyOwner through the
 * inherited read, keyed by the PropertyName and id given to the superclass.
 */
package app.core;

public final class KeyedPropertyDelegate extends PropertyOwner.Delegate implements ReadOnlyProperty {
    public KeyedPropertyDelegate(PropertyName key, int id) {
        super(key, id);

        Intrinsics.checkNotNullParameter(key, "key");
    }

    @Override
    public Object getPropertyValue(Object thisRef, KProperty property) {
        // The untyped receiver is cast to PropertyOwner before reading.
        return this.getValue((PropertyOwner) thisRef, property);
    }

    public Object getValue(PropertyOwner thisRef, KProperty property) {

        Intrinsics.checkNotNullParameter(thisRef, "thisRef");
        Intrinsics.checkNotNullParameter(property, "property");

        return read(thisRef);
    }
}
