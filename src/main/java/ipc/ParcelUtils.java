/*
 * Writes a parcelable as an int flag, 0 for null or 1 followed by its own fields; readParcelable
 * reads the flag and calls the creator only when it is nonzero. An interface is written as its
 * binder, or a null binder for null.
 */
package ipc;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelables and interfaces in binder transactions. A parcelable is preceded by a presence flag.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        // Must pair with writeParcelable; any nonzero flag counts as present.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
