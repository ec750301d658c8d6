package app.core;

import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class LocationStatusStub extends BinderBase implements LocationStatusCallback {
    public LocationStatusStub() {
        super("com.google.android.gms.location.internal.ILocationStatusCallback");
    }

    // Transaction 1 carries a status and a location
    @Override
    protected final boolean dispatchTransact(int code, Parcel parcel, Parcel reply, int flags) {
        if (code != 1) {
            // Returns false for an unknown transaction code, so the caller can handle it another
            // way.
            return false;
        }
        // The parcel is read in sequence, so the status must be read before the location.
        // Afterwards, the parcel is checked to make sure nothing is left unread.
        Status status = (Status) ParcelHelper.readParcelable(parcel, Status.CREATOR);
        Location location = (Location) ParcelHelper.readParcelable(parcel, Location.CREATOR);
        ParcelHelper.checkNoDataLeft(parcel);
        onLocationStatus(status, location);
        return true;
    }
}
