/*
 * Holds the live video screen's root frame and its three children: the info text, the loading
 * spinner and the player view. inflate builds the layout unattached, optionally adds it to the
 * parent, then bind looks up each child under the root. A binding is returned only when all three
 * children are found.
 */
package core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.LayoutBinding;
import app.core.ChildViews;
import com.elralix.xgps.client.app.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * Views of the live video screen (LiveStreamingActivity).
 */
public final class LiveStreamingBinding implements LayoutBinding {

  private final FrameLayout rootView;

  public final TextView liveInfo;

  public final ProgressBar loading;

  public final StyledPlayerView playerView;

  private LiveStreamingBinding(FrameLayout rootView, TextView liveInfo, ProgressBar loading,
      StyledPlayerView playerView) {
    this.rootView = rootView;
    this.liveInfo = liveInfo;
    this.loading = loading;
    this.playerView = playerView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static LiveStreamingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LiveStreamingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached keeps the inflated root in hand for bind. With true, inflate would
    // return the parent instead.
    View root = inflater.inflate(R.layout.live_streaming, parent, false);
    // A true attachToParent needs a non-null parent. The one-argument inflate passes null together
    // with false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static LiveStreamingBinding bind(View rootView) {
    int id;
    // Any failed lookup breaks out of this block past the constructor, leaving id set to that
    // child's ID.
    missingId: {
      id = R.id.liveInfo;
      TextView liveInfo = (TextView) ChildViews.find(rootView, id);
      if (liveInfo == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = (ProgressBar) ChildViews.find(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.playerView;
      StyledPlayerView playerView = (StyledPlayerView) ChildViews.find(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a layout with another root type throws
      // ClassCastException here.
      return new LiveStreamingBinding((FrameLayout) rootView, liveInfo, loading, playerView);
    }
    // getResourceName produces a readable name for the message, but it throws if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // If, for example, loading is absent, id already holds R.id.loading, so the message names that
    // resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
