/*
 * Combines the jJ and kz contracts with a handle getter and a lookup that returns a value for a
 * given target.
 */
package app.core;

import app.core.jJ;
import app.core.kz;

public interface Resolver2 extends jJ, kz {
    Resolver2.ResolverHandle getHandle();

    Object get(Object target);

    public interface ResolverHandle extends jJ.b, kz {
    }
}
