package app.core;

public abstract class ViewIds {

    public static final int FIRST_VIEW_ID = 2131362271;
    public static final int SECOND_VIEW_ID = 2131362762;
    public static final int THIRD_VIEW_ID = 2131362984;
}
