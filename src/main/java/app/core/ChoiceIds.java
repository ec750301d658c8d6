/*
 * Four choice indices, 0 to 3, and a four-entry int table of matching length.
 */
package app.core;

public abstract class ChoiceIds {

    public static final int CHOICE_ZERO = 0;
    public static final int CHOICE_ONE = 1;
    public static final int CHOICE_TWO = 2;
    public static final int CHOICE_THREE = 3;
    public static final int[] CHOICE_VALUES = {2130968814, 2130968815, 2130968816, 2130968817};
}
