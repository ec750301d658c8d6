/*
 * Binder interface exposing four boolean setters; each call may cross a process boundary, so each
 * can throw RemoteException.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

public interface FlagService extends IInterface {
   void setMuted(boolean enabled) throws RemoteException;

   void setVisible(boolean visible) throws RemoteException;

   void setActive(boolean active) throws RemoteException;

   void setEnabled(boolean enabled) throws RemoteException;
}
