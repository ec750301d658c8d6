/*
 * Typed binding for a LinearLayout-rooted fuel view that holds its list and the included
 * updated-time block. bind looks up each child by id and throws if one is absent.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import com.linearlistview.LinearListView;
import com.elralix.xgps.client.app.R;

public final class FuelViewBinding implements LayoutBinding {

    /**
     * rootLayout and layout both hold the same view passed to bind.
     */
    private final LinearLayout rootLayout;

    public final LinearLayout layout;

    public final LinearListView fuelList;

    public final IncludeUpdatedTimeBinding updatedTimeBinding;

    private FuelViewBinding(LinearLayout rootLayout, LinearLayout layout, LinearListView fuelList, IncludeUpdatedTimeBinding updatedTimeBinding) {
        this.rootLayout = rootLayout;
        this.layout = layout;
        this.fuelList = fuelList;
        this.updatedTimeBinding = updatedTimeBinding;
    }

    public static FuelViewBinding bind(View view) {
        // The cast assumes the bound view is a LinearLayout; any other view throws
        // ClassCastException.
        LinearLayout root = (LinearLayout) view;

        // id always holds the last id looked up, so when a lookup fails the exception names
        // exactly the absent view.
        int id = R.id.fuelList;
        LinearListView fuelList = (LinearListView) ChildViews.find(view, id);
        if (fuelList != null) {
            id = R.id.includeUpdatedTime;
            View includeView = ChildViews.find(view, id);
            if (includeView != null) {
                IncludeUpdatedTimeBinding updatedTimeBinding = IncludeUpdatedTimeBinding.bind(includeView);
                return new FuelViewBinding(root, root, fuelList, updatedTimeBinding);
            }
        }

        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
