/*
 * Static helper that installs a Factory2 on a LayoutInflater through setFactory2.
 */
package app.core;

import android.view.LayoutInflater;

public abstract class LayoutInflaterUtils {
  public static void setFactory(LayoutInflater layoutInflater, LayoutInflater.Factory2 factory) {
    layoutInflater.setFactory2(factory);
  }
}
