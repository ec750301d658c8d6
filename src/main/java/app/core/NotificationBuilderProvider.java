/*
 * Supplies a Notification.Builder through createBuilder, which takes no arguments.
 */
package app.core;

import android.app.Notification;

public interface NotificationBuilderProvider {

  Notification.Builder createBuilder();
}
