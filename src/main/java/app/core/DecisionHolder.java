/*
 * Defines one shared sentinel object that marks no decision.
 */
package app.core;

import kotlinx.coroutines.internal.Symbol;

public abstract class DecisionHolder {

    public static final Object NO_DECISION = new Symbol("NO_DECISION");
}
