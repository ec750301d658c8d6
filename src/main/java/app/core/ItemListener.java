/*
 * Callbacks for item additions, changes, moves to a position and removals within an ItemParent,
 * each carrying a silent flag.
 */
package app.core;

public interface ItemListener {
    void onItemAdded(Item item, ItemParent parent, boolean silent);

    void onItemChanged(Item item, ItemParent parent, boolean silent);

    void onItemMoved(Item item, ItemParent parent, boolean silent, int pos);

    void onItemRemoved(Item item, ItemParent parent, boolean silent);
}
