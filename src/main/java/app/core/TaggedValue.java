package app.core;

/**
 * Extends ValueHolder with a name and an optional second int. The three-argument constructor marks
 * the instance explicit, while the two-argument one leaves value2 at 0 and explicit false.
 */
final class TaggedValue extends ValueHolder {

    private final boolean explicit;
    private final String name;
    private final int value2;

    TaggedValue(int value, String name) {
        super(value);
        this.name = name;
        this.explicit = false;
        this.value2 = 0;
    }

    TaggedValue(int value, String name, int value2) {
        super(value);
        this.explicit = true;
        this.value2 = value2;
        this.name = name;
    }

    String getName() {
        return name;
    }

    int getValue2() {
        return value2;
    }

    boolean isExplicit() {
        return explicit;
    }

}
