/*
 * Sends a bitmap over a binder to the remote delegate named by the interface token and turns the
 * returned binder into an lD; obtainParcel and transactAndRead come from RemoteProxy.
 */
package app.core;

import app.core.lD;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BitmapDescriptorFactoryProxy extends RemoteProxy implements IBitmapDescriptorFactory {
   BitmapDescriptorFactoryProxy(IBinder binder) {
      super(binder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
   }

   @Override
   public final lD fromBitmap(Bitmap bitmap) throws RemoteException {
      Parcel data = this.obtainParcel();
      ParcelUtil.writeBitmap(data, bitmap);
      // transaction code 6 of the remote delegate
      Parcel reply = this.transactAndRead(6, data);
      // The strong binder is read before the reply is recycled, because a recycled parcel must not
      // be read.
      lD descriptor = lD.a_2.x(reply.readStrongBinder());
      reply.recycle();
      return descriptor;
   }
}
