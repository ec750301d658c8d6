/*
 * View binding for a task row whose root is a LinearLayout. bind looks up each required child by
 * ID, binds the included updated-time layout through IncludeUpdatedTimeBinding, and passes
 * everything to the private constructor. The first missing child stops the lookups and throws
 * NullPointerException naming that child's resource, so bind returns a binding only when every
 * required view was found.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class TaskItemBinding implements LayoutBinding {

  /**
   * Holds the same LinearLayout object as container, because bind passes the root for both.
   */
  private final LinearLayout rootView;

  public final TextView assignedText;

  public final CircleImageView avatarImageView;

  /**
   * container is the root view itself, not a child found by ID.
   */
  public final LinearLayout container;

  public final TextView delayedText;

  public final TextView delayedTimeText;

  public final TextView doneText;

  public final TextView durationTimeText;

  public final TextView employeeNameText;

  public final TextView failedText;

  /**
   * Nested binding for the included layout, so its children are reached through this field and not
   * directly.
   */
  public final IncludeUpdatedTimeBinding includeUpdatedTime;

  public final TextView totalText;

  private TaskItemBinding(LinearLayout rootView, TextView assignedText,
      CircleImageView avatarImageView, LinearLayout container,
      TextView delayedText, TextView delayedTimeText, TextView doneText,
      TextView durationTimeText, TextView employeeNameText,
      TextView failedText, IncludeUpdatedTimeBinding includeUpdatedTime,
      TextView totalText) {
    this.rootView = rootView;
    this.assignedText = assignedText;
    this.avatarImageView = avatarImageView;
    this.container = container;
    this.delayedText = delayedText;
    this.delayedTimeText = delayedTimeText;
    this.doneText = doneText;
    this.durationTimeText = durationTimeText;
    this.employeeNameText = employeeNameText;
    this.failedText = failedText;
    this.includeUpdatedTime = includeUpdatedTime;
    this.totalText = totalText;
  }

  public static TaskItemBinding bind(View rootView) {
    // id holds the ID of the latest lookup, so after a break the error message names the missing
    // child.
    int id;
    // The labelled block ends either at the return or by a break to the error path below.
    missingId: {
      id = R.id.assignedText;
      // Each result is cast to its widget type, so a view with a matching ID but another class
      // throws ClassCastException.
      TextView assignedText = (TextView) ChildViews.find(rootView, id);
      if (assignedText == null) {
        break missingId;
      }

      id = R.id.avatarImageView;
      CircleImageView avatarImageView = (CircleImageView) ChildViews.find(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      // Nothing is looked up here; a root that is not a LinearLayout fails with ClassCastException
      // at this cast, before the later children are checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.delayedText;
      TextView delayedText = (TextView) ChildViews.find(rootView, id);
      if (delayedText == null) {
        break missingId;
      }

      id = R.id.delayedTimeText;
      TextView delayedTimeText = (TextView) ChildViews.find(rootView, id);
      if (delayedTimeText == null) {
        break missingId;
      }

      id = R.id.doneText;
      TextView doneText = (TextView) ChildViews.find(rootView, id);
      if (doneText == null) {
        break missingId;
      }

      id = R.id.durationTimeText;
      TextView durationTimeText = (TextView) ChildViews.find(rootView, id);
      if (durationTimeText == null) {
        break missingId;
      }

      id = R.id.employeeNameText;
      TextView employeeNameText = (TextView) ChildViews.find(rootView, id);
      if (employeeNameText == null) {
        break missingId;
      }

      id = R.id.failedText;
      TextView failedText = (TextView) ChildViews.find(rootView, id);
      if (failedText == null) {
        break missingId;
      }

      id = R.id.includeUpdatedTime;
      // The include is fetched as a plain View, and IncludeUpdatedTimeBinding.bind handles the
      // casts for its own children.
      View includeUpdatedTime = ChildViews.find(rootView, id);
      if (includeUpdatedTime == null) {
        break missingId;
      }
      IncludeUpdatedTimeBinding binding_includeUpdatedTime = IncludeUpdatedTimeBinding.bind(includeUpdatedTime);

      id = R.id.totalText;
      TextView totalText = (TextView) ChildViews.find(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      // container is passed twice, as the stored root and as the public container field.
      return new TaskItemBinding(container, assignedText, avatarImageView, container,
          delayedText, delayedTimeText, doneText, durationTimeText, employeeNameText, failedText,
          binding_includeUpdatedTime, totalText);
    }
    // getResourceName gives the readable name of the missing ID and throws
    // Resources.NotFoundException for an unknown ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
