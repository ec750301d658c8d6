/*
 * Holds the web view of the service page layout. inflate builds the layout and hands its root to
 * bind, which looks the web view up by id and throws a NullPointerException naming that id when it
 * is absent; otherwise it keeps the root, cast to FrameLayout, with the web view.
 */
package com.elralix.xgps.client.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import app.core.LayoutBinding;
import app.core.ChildViews;
import com.elralix.xgps.client.app.R;

/**
 * Views of the service page screen (ServiceWebActivity).
 */
public final class ServiceWebBinding implements LayoutBinding {

  private final FrameLayout rootView;

  public final WebView webView;

  private ServiceWebBinding(FrameLayout rootView, WebView webView) {
    this.rootView = rootView;
    this.webView = webView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ServiceWebBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ServiceWebBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attach is false here so that bind receives the layout's root rather than the parent; the
    // root joins the parent afterwards only on request.
    View root = inflater.inflate(R.layout.service_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ServiceWebBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.webView;
      WebView webView = (WebView) ChildViews.find(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ServiceWebBinding((FrameLayout) rootView, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
