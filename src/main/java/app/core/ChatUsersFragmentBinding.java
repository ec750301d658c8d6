/*
 * Binds the chat list screen's layout to typed fields: bind finds the empty view, loading
 * indicator, swipe-refresh container and users list under the root, in that order, and returns
 * them together or throws naming the first one absent. The casts assume each id is on a view of
 * the declared type; another type throws ClassCastException.
 */
package app.core;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elralix.xgps.client.app.R;

/**
 * Views of the chat list screen (ChatUsersFragment).
 */
public final class ChatUsersFragmentBinding implements LayoutBinding {

  private final FrameLayout rootView;

  public final TextView emptyView;

  public final ProgressBar loadingView;

  public final SwipeRefreshLayout swipeRefresh;

  public final ExpandableListView usersList;

  private ChatUsersFragmentBinding(FrameLayout rootView, TextView emptyView,
      ProgressBar loadingView, SwipeRefreshLayout swipeRefresh, ExpandableListView usersList) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.swipeRefresh = swipeRefresh;
    this.usersList = usersList;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ChatUsersFragmentBinding bind(View rootView) {
    // Set before each lookup so a break leaves it naming the missing view; a layout without
    // usersList only fails after the three earlier lookups pass.
    int id;
    missingId: {
      id = R.id.emptyView;
      TextView emptyView = (TextView) ChildViews.find(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ProgressBar loadingView = (ProgressBar) ChildViews.find(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ChildViews.find(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.usersList;
      ExpandableListView usersList = (ExpandableListView) ChildViews.find(rootView, id);
      if (usersList == null) {
        break missingId;
      }

      // Unlike the card bindings, the root here is cast to FrameLayout.
      return new ChatUsersFragmentBinding((FrameLayout) rootView, emptyView, loadingView,
          swipeRefresh, usersList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
