package app.core;

import android.view.View;

/**
 * Finds a view by id below a binding's root view.
 */
public final class ChildViews {

    private ChildViews() {
    }

    /**
     * @return the view with the id in the hierarchy of root, root included, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        return (T) root.findViewById(id);
    }
}
