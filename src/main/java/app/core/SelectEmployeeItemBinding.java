/*
 * Holds the views of one employee row, each looked up once, so callers read fields instead of
 * searching the view tree. inflate creates the row layout and hands it to bind. bind checks every
 * required child and, on the first missing one, throws with that view's resource name.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Views of an employee row (SelectEmployeeActivity).
 */
public final class SelectEmployeeItemBinding implements LayoutBinding {

  /**
   * bind casts the given root to LinearLayout, so the row layout's root must be one.
   */
  private final LinearLayout rootView;

  public final CircleImageView avatar;

  public final TextView distanceText;

  public final TextView labelText;

  public final TextView nameText;

  public final View selectIndicator;

  public final ImageView statusImage;

  private SelectEmployeeItemBinding(LinearLayout rootView, CircleImageView avatar,
      TextView distanceText, TextView labelText, TextView nameText, View selectIndicator,
      ImageView statusImage) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.distanceText = distanceText;
    this.labelText = labelText;
    this.nameText = nameText;
    this.selectIndicator = selectIndicator;
    this.statusImage = statusImage;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater ignores the root's layout parameters, and the row is attached
   * nowhere.
   */
  public static SelectEmployeeItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SelectEmployeeItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached and then adding the view returns the row itself rather than the parent.
    // A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.select_employee_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static SelectEmployeeItemBinding bind(View rootView) {
    // Each view that is found stays local to the labelled block. Breaking out leaves id holding
    // the one that was not found, and the code after the block turns that id into the message.
    int id;
    missingId: {
      id = R.id.avatar;
      CircleImageView avatar = (CircleImageView) ChildViews.find(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.distanceText;
      TextView distanceText = (TextView) ChildViews.find(rootView, id);
      if (distanceText == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = (TextView) ChildViews.find(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = (TextView) ChildViews.find(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.selectIndicator;
      View selectIndicator = (View) ChildViews.find(rootView, id);
      if (selectIndicator == null) {
        break missingId;
      }

      id = R.id.statusImage;
      ImageView statusImage = (ImageView) ChildViews.find(rootView, id);
      if (statusImage == null) {
        break missingId;
      }

      // Reached only after all six children were found and cast to their expected types.
      return new SelectEmployeeItemBinding((LinearLayout) rootView, avatar, distanceText, labelText,
          nameText, selectIndicator, statusImage);
    }
    // getResourceName produces a readable name for the message, but it throws if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a missing nameText gives a message ending in that ID's full resource name, in
    // package:id/nameText form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
