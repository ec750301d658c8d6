/*
 * Holds the views of the no-premium-GIS layout, looked up once by id. inflate builds the layout
 * and hands its root to bind, which finds the exit button and then the message text and throws
 * when either is absent; the caller then reaches them through the public fields and getRoot.
 */
package com.elralix.xgps.client.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.LayoutBinding;
import app.core.ChildViews;
import com.elralix.xgps.client.app.R;

/**
 * Views of the "no premium GIS" notice (NoPremiumGisActivity).
 */
public final class NoPremiumGisBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final Button exitButton;

  public final TextView messageText;

  private NoPremiumGisBinding(LinearLayout rootView, Button exitButton, TextView messageText) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.messageText = messageText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static NoPremiumGisBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NoPremiumGisBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach false returns the layout's own root, not the parent, so bind and its
    // LinearLayout cast get that root; it is added to the parent afterwards only when asked.
    View root = inflater.inflate(R.layout.no_premium_gis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NoPremiumGisBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.exitButton;
      Button exitButton = (Button) ChildViews.find(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = (TextView) ChildViews.find(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new NoPremiumGisBinding((LinearLayout) rootView, exitButton, messageText);
    }
    // id still holds the last id tried, so the message names the view not found, e.g. messageText
    // when only the button exists.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
