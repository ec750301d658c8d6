package app.core;

import java.util.List;

public final class ItemList extends ProtoMessage implements ProtoMessageOrBuilder {
    static final ItemList DEFAULT_INSTANCE = new ItemList();
    private ProtoList items_ = ProtoMessage.emptyProtobufList();

    static {
        // Registers the default instance when the class loads, so the message runtime can find it
        // before any instance is parsed or built.
        ProtoMessage.registerDefaultInstance(ItemList.class, DEFAULT_INSTANCE);
    }

    private ItemList() {
    }

    public static ItemList getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // method - 1: 0 memoized init state, 2 message info, 3 new instance, 4 builder, 5 default instance
    @Override
    protected final Object dispatch(int method, Object arg0, Object arg1) {
        // Example: method 4 gives case 3 and returns a new empty ItemList. Method 2 matches no
        // case and returns null.
        switch (method - 1) {
            case 0:
                // Reports the message as already initialized, because no required fields are
                // checked.
                return (byte) 1;
            case 2:
                Object[] objects = {"", Item.class};
                return ProtoMessage.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new ItemList();
            case 4:
                return new ItemListBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final int getItemCount() {
        // Counts the entries in the current list, which is 0 for the default instance.
        return this.items_.size();
    }

    public final List getItems() {
        return this.items_;
    }
}
