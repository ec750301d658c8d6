package app.core;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleCallback;

/** A UI element that can hold {@link LifecycleCallback} objects under a tag. */
public interface LifecycleHost {
  /** Adds a LifecycleCallback object under the given tag. */
  void registerCallback(String adapterBindingId, LifecycleCallback iLifecycleCallback);

  /** Returns the LifecycleCallback object that was added under the given tag. */
  LifecycleCallback findCallback(String adapterBindingId, Class clazz);

  /** Returns the Activity of the UI element. */
  Activity getActivity();

  /**
   * Starts the intent for a result; i is the request code, as in Activity.startActivityForResult.
   */
  void startActivityForResult(Intent intent, int i);
}
