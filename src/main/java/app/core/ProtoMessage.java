/*
 * Protobuf-lite style message with flags, list, name and value fields. The default instance is
 * registered when the class loads, and dynamicMethod answers the runtime's numbered requests.
 */
package app.core;

public final class ProtoMessage extends GeneratedMessage implements MessageOrBuilder {
    static final ProtoMessage DEFAULT_INSTANCE = new ProtoMessage();
    private int flags_;
    private ProtoList items_;
    private String name_;
    private String value_;

    static {
        GeneratedMessage.registerDefaultInstance(ProtoMessage.class, DEFAULT_INSTANCE);
    }

    private ProtoMessage() {
        String str = "";
        this.name_ = str;
        this.value_ = str;
    }

    @Override
    protected final Object dynamicMethod(int method, Object arg0, Object arg1) {
        // Switches on method - 1: method 1 gives byte 1, 3 message info, 4 a new instance, 5 a
        // builder, 6 the default instance; method 2 and any other value give null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2:
                Object[] objArr = {"", "", "", ""};
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 3:
                return new ProtoMessage();
            case 4:
                return new ProtoMessageBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
