/*
 * Resolves the GSM card layout's views once into final fields, so callers reach the operator,
 * signal, roaming and updated views without repeated lookups. bind is the only way to get an
 * instance. It searches the given root for each ID in a fixed order, casts each hit to its widget
 * type, hands the updated subtree to IncludeUpdatedValueBinding.bind, and only then builds the
 * instance. The first absent ID ends the search with a NullPointerException naming it.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.elralix.xgps.client.app.R;

/**
 * Views of the GSM card (GsmCard, layout card_gsm).
 */
public final class GsmCardBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final TextView operatorLabel;

  public final TextView operatorValue;

  public final ImageView roamingIcon;

  public final AppCompatImageView signalIcon;

  public final TextView signalLabel;

  public final TextView signalValue;

  /**
   * A nested binding rather than a view: its own bind has already checked the updatedValue child
   * inside it.
   */
  public final IncludeUpdatedValueBinding updated;

  /**
   * Private, so every instance comes from bind with all children found and non-null.
   */
  private GsmCardBinding(LinearLayout rootView, TextView operatorLabel, TextView operatorValue,
      ImageView roamingIcon, AppCompatImageView signalIcon, TextView signalLabel,
      TextView signalValue, IncludeUpdatedValueBinding updated) {
    this.rootView = rootView;
    this.operatorLabel = operatorLabel;
    this.operatorValue = operatorValue;
    this.roamingIcon = roamingIcon;
    this.signalIcon = signalIcon;
    this.signalLabel = signalLabel;
    this.signalValue = signalValue;
    this.updated = updated;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static GsmCardBinding bind(View rootView) {
    // Set before each lookup, so after a break it still holds the ID that failed.
    int id;
    missingId: {
      id = R.id.operatorLabel;
      TextView operatorLabel = (TextView) ChildViews.find(rootView, id);
      if (operatorLabel == null) {
        break missingId;
      }

      id = R.id.operatorValue;
      TextView operatorValue = (TextView) ChildViews.find(rootView, id);
      if (operatorValue == null) {
        break missingId;
      }

      id = R.id.roamingIcon;
      ImageView roamingIcon = (ImageView) ChildViews.find(rootView, id);
      if (roamingIcon == null) {
        break missingId;
      }

      id = R.id.signalIcon;
      // The cast requires an AppCompatImageView, not just any ImageView; a plain ImageView under
      // this ID throws ClassCastException instead of the missing-view error.
      AppCompatImageView signalIcon = (AppCompatImageView) ChildViews.find(rootView, id);
      if (signalIcon == null) {
        break missingId;
      }

      id = R.id.signalLabel;
      TextView signalLabel = (TextView) ChildViews.find(rootView, id);
      if (signalLabel == null) {
        break missingId;
      }

      id = R.id.signalValue;
      TextView signalValue = (TextView) ChildViews.find(rootView, id);
      if (signalValue == null) {
        break missingId;
      }

      id = R.id.updated;
      View updated = ChildViews.find(rootView, id);
      if (updated == null) {
        break missingId;
      }
      // A missing updatedValue inside this subtree makes the nested bind throw with that child's
      // ID, not with updated's.
      IncludeUpdatedValueBinding binding_updated = IncludeUpdatedValueBinding.bind(updated);

      // The root cast happens only after all seven lookups succeed, so a root that is not a
      // LinearLayout fails with ClassCastException even when every child exists.
      return new GsmCardBinding((LinearLayout) rootView, operatorLabel, operatorValue, roamingIcon,
          signalIcon, signalLabel, signalValue, binding_updated);
    }
    // getResourceName produces a readable name for the message, but it throws if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
