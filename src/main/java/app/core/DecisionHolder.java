package app.core;

public abstract class DecisionHolder {

    public static final Object NO_DECISION = new MarkerToken("NO_DECISION");
}
