package app.core;

public final class ProtoConfig extends ProtoMessage implements ProtoMessageOrBuilder {
    static final ProtoConfig DEFAULT_INSTANCE = new ProtoConfig();
    int bitField;
    private boolean enabled;
    private boolean locked;
    private int version;
    String name_ = "";

    static {
        ProtoMessage.registerDefaultInstance(ProtoConfig.class, DEFAULT_INSTANCE);
    }

    private ProtoConfig() {
    }

    // Sets the name and marks it as present in the bit field
    static void setName(ProtoConfig message, String value) {
        // The getClass call throws NullPointerException for a null value, before the field or its
        // presence bit is changed.
        value.getClass();
        // For example, with bitField 0, setting a name makes it 1. The name then counts as
        // present, but the has-methods shown read only the other bits.
        message.bitField |= 1;
        message.name_ = value;
    }

    public int getVersion() {
        return this.version;
    }

    public String getName() {
        return this.name_;
    }

    // method - 1: 0 memoized init state, 2 message info, 3 new instance, 4 builder, 5 default instance
    @Override
    protected final Object dispatch(int method, Object arg0, Object arg1) {
        // Method 4 gives case 3 and returns a new empty message. Method 2 and any value outside 1
        // to 6 return null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objects = {"", "", "", "", ""};
                return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ProtoConfig();
            case 4:
                return new ProtoConfigBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final boolean getLocked() {
        return this.locked;
    }

    public final boolean hasEnabled() {
        // This is a presence check, separate from the value: enabled can be false while still
        // being marked present.
        return (this.bitField & 2) != 0;
    }

    public final boolean hasLocked() {
        return (this.bitField & 4) != 0;
    }

    public final boolean hasVersion() {
        return (this.bitField & 8) != 0;
    }
}
