package maps.projection;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import app.maps.model.VisibleRegion;
import dynamic.ObjectWrapper;
import ipc.BinderProxyBase;
import ipc.ParcelUtils;

/**
 * Client side of the remote projection interface: each call writes the interface token, sends a
 * numbered transaction and reads the reply. The descriptor and the codes 1 to 3 must match the
 * service side, or calls reach the wrong method.
 */
public final class ProjectionProxy  extends BinderProxyBase implements ProjectionDelegate {
    public ProjectionProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final ObjectWrapper toScreenLocation(LatLng latLng) {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelUtils.writeParcelable(data, latLng);
        Parcel reply = transactAndReadException(2, data);
        ObjectWrapper wrapper = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        // Recycled only after the binder is read; reading after recycle would see cleared data.
        reply.recycle();
        return wrapper;
    }

    @Override
    public final VisibleRegion getVisibleRegion() {
        Parcel reply = transactAndReadException(3, obtainAndWriteInterfaceToken());
        VisibleRegion visibleRegion = ParcelUtils.readParcelable(reply, VisibleRegion.CREATOR);
        reply.recycle();
        return visibleRegion;
    }

    @Override
    public final LatLng fromScreenLocation(ObjectWrapper objectWrapper) {
        Parcel data = obtainAndWriteInterfaceToken();
        ParcelUtils.writeStrongInterface(data, objectWrapper);
        Parcel reply = transactAndReadException(1, data);
        LatLng latLng = ParcelUtils.readParcelable(reply, LatLng.CREATOR);
        reply.recycle();
        return latLng;
    }
}
