/*
 * Connects the five view fields of a BasicInfoCard to views found by id in source, and clears them
 * again. inject looks up each view with findRequiredView, which fails with the quoted field name
 * when a view is missing, and casts it to its field's type. reset sets every field back to null so
 * the card no longer refers to those views.
 */
package com.elralix.android.client.app.card;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class BasicInfoCard$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BasicInfoCard target, Object source) {
    target.modelText = (TextView) finder.findRequiredView(source, R.id.modelText, "field 'modelText'");
    target.tariffText = (TextView) finder.findRequiredView(source, R.id.tariffText, "field 'tariffText'");
    target.deviceIdText = (TextView) finder.findRequiredView(source, R.id.deviceIdText, "field 'deviceIdText'");
    target.trackerStatusText = (TextView) finder.findRequiredView(source, R.id.trackerStatusText, "field 'trackerStatusText'");
    target.trackerStateIcon = (ImageView) finder.findRequiredView(source, R.id.trackerStateIcon, "field 'trackerStateIcon'");
  }

  public static void reset(BasicInfoCard target) {
    target.modelText = null;
    target.tariffText = null;
    target.deviceIdText = null;
    target.trackerStatusText = null;
    target.trackerStateIcon = null;
  }
}
