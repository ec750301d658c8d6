/*
 * Binds the just-registered card's two text views from a layout source into the card's fields and
 * wires the retry button's click. reset clears both fields so the card no longer holds the views.
 */
package com.elralix.android.client.app.card;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class JustRegisteredCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final JustRegisteredCard target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, so the layout must contain both views. This
    // same view also gets the click listener below.
    view = finder.findRequiredView(source, R.id.retryActivationButton, "field 'retryActivationButton' and method 'retryActivationButton'");
    target.retryActivationButton = (TextView) view;
    view.setOnClickListener(new RetryActivationClickListener(target));
    view = finder.findRequiredView(source, R.id.justRegisteredHint, "field 'justRegisteredHint'");
    target.justRegisteredHint = (TextView) view;
  }

  public static void reset(JustRegisteredCard target) {
    target.retryActivationButton = null;
    target.justRegisteredHint = null;
  }
}
