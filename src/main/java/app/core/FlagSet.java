package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public class FlagSet {
    private final Map flagsByName = new HashMap();

    // Records the flags for the name; returns true if none of them was set before.
    public boolean addFlags(String name, int flags) {
        Intrinsics.checkNotNullParameter(name, "name");
        Integer current = (Integer) this.flagsByName.get(name);
        boolean wasSet = false;

        // Kotlin's `?: 0` idiom
        if (((current != null ? current.intValue() : 0) & flags) != 0) {
            wasSet = true;
        }

        // The stored value is the union of every flag ever added, for example 0b011 then 0b110
        // stores 0b111 and the second call returns false. A flags value of 0 always returns true.
        this.flagsByName.put(name, Integer.valueOf(flags | (current != null ? current.intValue() : 0)));

        return !wasSet;
    }
}
