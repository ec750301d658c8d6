/*
 * Binds the tracker info card's views to public fields. This binding has no inflate: bind takes a
 * card root that has already been inflated. It looks up the group, identifier, model, payment,
 * price, status and tariff views and the state icon. It returns a binding only when every lookup
 * succeeds, and otherwise throws naming the first ID it could not find.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * Views of the tracker info card (BasicInfoCard, layout card_basic_info).
 */
public final class BasicInfoCardBinding implements LayoutBinding {

  /**
   * bind casts the view it receives to LinearLayout, so the card root must be a LinearLayout or a
   * ClassCastException is thrown.
   */
  private final LinearLayout rootView;

  public final TextView groupText;

  public final TextView identifierText;

  public final TextView modelText;

  public final TextView nextPaymentText;

  public final TextView priceText;

  public final TextView statusText;

  /**
   * The only container among the fields; the tariff text is looked up separately, whether or not
   * it sits inside this layout.
   */
  public final LinearLayout tariffLayout;

  public final TextView tariffText;

  public final ImageView trackerStateIcon;

  private BasicInfoCardBinding(LinearLayout rootView, TextView groupText, TextView identifierText,
      TextView modelText, TextView nextPaymentText, TextView priceText, TextView statusText,
      LinearLayout tariffLayout, TextView tariffText, ImageView trackerStateIcon) {
    this.rootView = rootView;
    this.groupText = groupText;
    this.identifierText = identifierText;
    this.modelText = modelText;
    this.nextPaymentText = nextPaymentText;
    this.priceText = priceText;
    this.statusText = statusText;
    this.tariffLayout = tariffLayout;
    this.tariffText = tariffText;
    this.trackerStateIcon = trackerStateIcon;
  }

  /**
   * Returns the exact view passed to bind, not a copy.
   */
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static BasicInfoCardBinding bind(View rootView) {
    int id;
    // Any null lookup breaks out of this block; falling past its end means a view was missing and
    // id names it.
    missingId: {
      // Lookups run in field order, so with two views missing the exception names the earlier one;
      // groupText is checked first.
      id = R.id.groupText;
      TextView groupText = (TextView) ChildViews.find(rootView, id);
      if (groupText == null) {
        break missingId;
      }

      id = R.id.identifierText;
      TextView identifierText = (TextView) ChildViews.find(rootView, id);
      if (identifierText == null) {
        break missingId;
      }

      id = R.id.modelText;
      TextView modelText = (TextView) ChildViews.find(rootView, id);
      if (modelText == null) {
        break missingId;
      }

      id = R.id.nextPaymentText;
      TextView nextPaymentText = (TextView) ChildViews.find(rootView, id);
      if (nextPaymentText == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = (TextView) ChildViews.find(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = (TextView) ChildViews.find(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.tariffLayout;
      LinearLayout tariffLayout = (LinearLayout) ChildViews.find(rootView, id);
      if (tariffLayout == null) {
        break missingId;
      }

      id = R.id.tariffText;
      TextView tariffText = (TextView) ChildViews.find(rootView, id);
      if (tariffText == null) {
        break missingId;
      }

      // The last lookup: when only trackerStateIcon is missing, the exception names it after all
      // eight earlier lookups have succeeded.
      id = R.id.trackerStateIcon;
      ImageView trackerStateIcon = (ImageView) ChildViews.find(rootView, id);
      if (trackerStateIcon == null) {
        break missingId;
      }

      // All nine children were found, so no field of the returned binding is null.
      return new BasicInfoCardBinding((LinearLayout) rootView, groupText, identifierText, modelText,
          nextPaymentText, priceText, statusText, tariffLayout, tariffText, trackerStateIcon);
    }
    // getResourceName produces a readable name for the message, but it throws if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
