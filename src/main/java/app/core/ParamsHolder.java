/*
 * Keeps a non-null map in a final field and hands back that same reference from getParams.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ParamsHolder {
    private final Map params;

    public ParamsHolder(Map map) {
        Intrinsics.checkNotNullParameter(map, "map");
        this.params = map;
    }

    public final Map getParams() {
        return this.params;
    }
}
