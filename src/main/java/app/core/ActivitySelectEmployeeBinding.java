/*
 * Holds the views of the employee selection layout as fields, so callers use them without looking
 * up IDs. Both inflate variants build the layout and hand its root to bind. bind finds the list,
 * the pull-to-refresh container and the toolbar under that root, and fails at the first one that
 * is absent. getRoot returns the root to set as the screen's content.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elralix.xgps.client.app.R;

/**
 * Views of the employee selection screen (SelectEmployeeActivity).
 */
public final class ActivitySelectEmployeeBinding implements LayoutBinding {

  /**
   * bind casts the view it is given to LinearLayout, so a layout whose root is another type fails
   * there with a ClassCastException.
   */
  private final LinearLayout rootView;

  public final RecyclerView recyclerView;

  public final SwipeRefreshLayout swipeRefresh;

  public final Toolbar toolbar;

  private ActivitySelectEmployeeBinding(LinearLayout rootView, RecyclerView recyclerView,
      SwipeRefreshLayout swipeRefresh, Toolbar toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root takes no layout params from one and is attached nowhere; the caller
   * sets it as content itself.
   */
  public static ActivitySelectEmployeeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySelectEmployeeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed with attach false so the root gets layout params made by that parent;
    // attaching happens as a separate step so both paths end in the same bind.
    View root = inflater.inflate(R.layout.activity_select_employee, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static ActivitySelectEmployeeBinding bind(View rootView) {
    int id;
    // A break leaves this labelled block and skips the return, so reaching the code after it means
    // a lookup returned null.
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = (RecyclerView) ChildViews.find(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ChildViews.find(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ChildViews.find(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all three lookups returned a view.
      return new ActivitySelectEmployeeBinding((LinearLayout) rootView, recyclerView, swipeRefresh,
          toolbar);
    }
    // getResourceName produces a readable name for the message, but it throws if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
