/*
 * Binds the power card's inflated layout to typed fields. bind finds the charge level text, the
 * charge level icon, the board voltage text and the included updated-time block under the given
 * root. The private constructor only stores them, so bind is the only way to get an instance. The
 * included block is bound by IncludeUpdatedTimeBinding.bind, which checks its own children.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * Views of the power card (PowerCard, layout card_battery).
 */
public final class CardBatteryBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final TextView chargeLevelText;

  public final ImageView chargeLevelIcon;

  public final TextView boardVoltageText;

  public final IncludeUpdatedTimeBinding updatedTimeBinding;

  private CardBatteryBinding(LinearLayout rootView, TextView chargeLevelText, ImageView chargeLevelIcon,
      TextView boardVoltageText, IncludeUpdatedTimeBinding updatedTimeBinding) {
    this.rootView = rootView;
    this.chargeLevelText = chargeLevelText;
    this.chargeLevelIcon = chargeLevelIcon;
    this.boardVoltageText = boardVoltageText;
    this.updatedTimeBinding = updatedTimeBinding;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static CardBatteryBinding bind(View rootView) {
    // The labeled block either returns or breaks, so the code after it runs only when a lookup
    // returned null.
    int id;
    missingId: {
      id = R.id.chargeLevelText;
      TextView chargeLevelText = (TextView) ChildViews.find(rootView, id);
      if (chargeLevelText == null) {
        break missingId;
      }

      id = R.id.chargeLevelIcon;
      ImageView chargeLevelIcon = (ImageView) ChildViews.find(rootView, id);
      if (chargeLevelIcon == null) {
        break missingId;
      }

      id = R.id.boardVoltageText;
      TextView boardVoltageText = (TextView) ChildViews.find(rootView, id);
      if (boardVoltageText == null) {
        break missingId;
      }

      id = R.id.includeUpdatedTime;
      View includeUpdatedTime = ChildViews.find(rootView, id);
      if (includeUpdatedTime == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported before a
      // root that is not a LinearLayout fails with ClassCastException.
      return new CardBatteryBinding((LinearLayout) rootView, chargeLevelText, chargeLevelIcon,
          boardVoltageText, IncludeUpdatedTimeBinding.bind(includeUpdatedTime));
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
