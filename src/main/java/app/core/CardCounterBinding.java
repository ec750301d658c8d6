/*
 * Binds the counter card's inflated layout to typed fields: eight digit TextViews, a hint, a unit
 * label and the included update-info block. bind looks each one up under the given root in the
 * order of the fields and stops at the first that is missing. The private constructor only stores
 * what bind found. The included block is wrapped by IncludeUpdatedTimeBinding.bind, which checks
 * its own children. A child of the wrong type throws ClassCastException at its cast rather than
 * the missing-view exception.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * Views of the odometer or engine-hours card (CounterCard, layout card_counter).
 */
public final class CardCounterBinding implements LayoutBinding {

  private final LinearLayout rootView;

  /**
   * digit1 to digit8 are separate views, and bind requires all eight, so a layout with fewer digit
   * views cannot be bound.
   */
  public final TextView digit1;

  public final TextView digit2;

  public final TextView digit3;

  public final TextView digit4;

  public final TextView digit5;

  public final TextView digit6;

  public final TextView digit7;

  public final TextView digit8;

  public final TextView hint;

  public final TextView unitLabel;

  public final IncludeUpdatedTimeBinding updateInfo;

  private CardCounterBinding(LinearLayout rootView, TextView digit1, TextView digit2,
      TextView digit3, TextView digit4, TextView digit5, TextView digit6, TextView digit7,
      TextView digit8, TextView hint, TextView unitLabel, IncludeUpdatedTimeBinding updateInfo) {
    this.rootView = rootView;
    this.digit1 = digit1;
    this.digit2 = digit2;
    this.digit3 = digit3;
    this.digit4 = digit4;
    this.digit5 = digit5;
    this.digit6 = digit6;
    this.digit7 = digit7;
    this.digit8 = digit8;
    this.hint = hint;
    this.unitLabel = unitLabel;
    this.updateInfo = updateInfo;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static CardCounterBinding bind(View rootView) {
    // The labeled block always ends in the return or a break, so the code below it runs only after
    // a lookup returned null, with id still holding that lookup's ID.
    int id;
    missingId: {
      id = R.id.digit1;
      TextView digit1 = (TextView) ChildViews.find(rootView, id);
      if (digit1 == null) {
        break missingId;
      }

      id = R.id.digit2;
      TextView digit2 = (TextView) ChildViews.find(rootView, id);
      if (digit2 == null) {
        break missingId;
      }

      id = R.id.digit3;
      TextView digit3 = (TextView) ChildViews.find(rootView, id);
      if (digit3 == null) {
        break missingId;
      }

      id = R.id.digit4;
      TextView digit4 = (TextView) ChildViews.find(rootView, id);
      if (digit4 == null) {
        break missingId;
      }

      id = R.id.digit5;
      TextView digit5 = (TextView) ChildViews.find(rootView, id);
      if (digit5 == null) {
        break missingId;
      }

      id = R.id.digit6;
      TextView digit6 = (TextView) ChildViews.find(rootView, id);
      if (digit6 == null) {
        break missingId;
      }

      id = R.id.digit7;
      TextView digit7 = (TextView) ChildViews.find(rootView, id);
      if (digit7 == null) {
        break missingId;
      }

      id = R.id.digit8;
      TextView digit8 = (TextView) ChildViews.find(rootView, id);
      if (digit8 == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = (TextView) ChildViews.find(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.unitLabel;
      TextView unitLabel = (TextView) ChildViews.find(rootView, id);
      if (unitLabel == null) {
        break missingId;
      }

      id = R.id.updateInfo;
      View updateInfo = ChildViews.find(rootView, id);
      if (updateInfo == null) {
        break missingId;
      }
      // The include is bound before the constructor runs, so a fault inside its children throws
      // from here before the root is cast.
      IncludeUpdatedTimeBinding binding_updateInfo = IncludeUpdatedTimeBinding.bind(updateInfo);

      return new CardCounterBinding((LinearLayout) rootView, digit1, digit2, digit3, digit4, digit5,
          digit6, digit7, digit8, hint, unitLabel, binding_updateInfo);
    }
    // getResourceName produces a readable name for the message, but it throws if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never receives a binding with a null view
    // in it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
