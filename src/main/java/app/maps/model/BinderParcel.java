/*
 * Wraps an IBinder so it can be sent in a parcel as a single binder field with id 2.
 */
package app.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parceling.BaseParcelable;
import parceling.ParcelWriter;

import wrapper.BinderWrapper;

public class BinderParcel extends BaseParcelable
{
    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeBinder(parcel, 2, handle.getWrapper().asBinder(), false);
        ParcelWriter.finishObject(parcel, start);
    }

    public BinderParcel(IBinder binder)
    {
        // The binder goes through BinderWrapper.Stub.fromBinder once, and writeToParcel takes it
        // back with asBinder.
        handle = new WrappedObject(BinderWrapper.Stub.fromBinder(binder));
    }

    public final WrappedObject handle;
    public static final Parcelable.Creator<BinderParcel> CREATOR = new BinderParcelCreator();

}
