/*
 * Message type with name and address string fields. Its behaviour is driven through dynamicMethod,
 * which dispatches on an integer code to return schema info, new instances, a builder or the
 * shared default instance.
 */
package app.core;

public final class ProtoMessage2 extends GeneratedMessage implements MessageOrBuilder {

    static final ProtoMessage2 DEFAULT_INSTANCE = new ProtoMessage2();
    // fields are read reflectively by the message schema
    private int flags_;
    private String name_ = "";
    private String address_ = "";

    static {
        // Runs after DEFAULT_INSTANCE is assigned, because static initializers execute in textual
        // order, so the instance registered here is already built.
        GeneratedMessage.registerDefaultInstance(ProtoMessage2.class, DEFAULT_INSTANCE);
    }

    private ProtoMessage2() {
    }

    @Override
    protected final Object dynamicMethod(int method, Object arg1, Object arg2) {
        Object result;
        // Codes 1, 3, 4, 5 and 6 are handled and any other code returns null. Code 4 returns a new
        // instance each time, while code 6 returns the shared one.
        switch(method) {
            case 1:
                result = (byte)1;
                break;
            case 3:
                Object[] objects = new Object[]{"", "", ""};
                result = GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
                break;
            case 4:
                result = new ProtoMessage2();
                break;
            case 5:
                result = new ProtoMessage2Builder(null);
                break;
            case 6:
                result = DEFAULT_INSTANCE;
                break;
            default:
                result = null;
        }

        return result;
    }

    public final String getName() {
        return this.name_;
    }

    public final String getAddress() {
        return this.address_;
    }
}
