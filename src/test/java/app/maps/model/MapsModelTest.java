/*
 * Robolectric tests of the map model types. StrokeStyle, SegmentStyle and Tile are written to a
 * Parcel and read back, MarkerHandle is driven over a dynamic-proxy MarkerDelegate, and
 * ProjectionProxy talks to a Binder whose onTransact answers its calls. roundTrip and assertStyle
 * are shared by the parcel tests, and the hand-built parcel in the Tile test shows the reader
 * passing over a field id it doesn't know.
 */
package app.maps.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import delegates.MarkerDelegate;
import dynamic.ObjectWrapper;
import ipc.ParcelUtils;
import maps.projection.ProjectionProxy;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import parceling.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class MapsModelTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        // Reading must consume every byte that was written; a reader that stops short or reads
        // past the object would leave the position away from dataSize.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
        return read;
    }

    private static void assertStyle(StrokeStyle expected, StrokeStyle read) {
        assertEquals(expected.width, read.width, 0);
        assertEquals(expected.getColors(), read.getColors());
        assertEquals(expected.enabled, read.enabled);
        // Compares the binder by identity through the handle's wrapper, so the read style must
        // carry the very binder that was written.
        assertSame(expected.binder.handle.getWrapper().asBinder(), read.binder.handle.getWrapper().asBinder());
    }

    @Test
    public void strokeStyleAndItsBuilderCopyRoundTrip() {
        StrokeStyle style = new StrokeStyle(2.5f, 0xff0000ff, 0xff00ff00, true, new BinderParcel(new Binder()));
        assertStyle(style, roundTrip(style, StrokeStyle.CREATOR));
        // The builder starts from every value of style, so only width and enabled differ in the
        // copy.
        StrokeStyle copy = new StrokeStyle.Builder(style).setWidth(4f).setEnabled(false).build();
        assertStyle(copy, roundTrip(copy, StrokeStyle.CREATOR));
        assertEquals(4f, copy.width, 0);
    }

    @Test
    public void segmentStyleRoundTripsAndRefusesZeroLength() {
        SegmentStyle segment = new SegmentStyle(new StrokeStyle(1f, 1, 2, true, new BinderParcel(new Binder())), 12.5);
        SegmentStyle read = roundTrip(segment, SegmentStyle.CREATOR);
        assertEquals(12.5, read.getLength(), 0);
        assertStyle(segment.getStyle(), read.getStyle());
        try {
            // A zero length must make the constructor throw IllegalArgumentException.
            new SegmentStyle(segment.getStyle(), 0);
            fail("a zero length is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tileRoundTripsAndUnknownFieldsAreSkipped() {
        Tile tile = roundTrip(new Tile(256, 128, new byte[] {1, 2, 3}), Tile.CREATOR);
        assertEquals(256, tile.width);
        assertEquals(128, tile.height);
        assertArrayEquals(new byte[] {1, 2, 3}, tile.data);

        Parcel parcel = Parcel.obtain();
        // Built by hand: field 2 holds 7, field 9 holds a double under an id the test treats as
        // unknown, field 3 holds 8, and there is no data field.
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 2, 7);
        ParcelWriter.writeDouble(parcel, 9, 1.5);
        ParcelWriter.writeInt(parcel, 3, 8);
        ParcelWriter.finishObject(parcel, start);
        parcel.setDataPosition(0);
        // Reading must skip field 9 by its size to reach field 3; the asserts show that ids 2 and
        // 3 feed width and height.
        Tile read = Tile.CREATOR.createFromParcel(parcel);
        assertEquals(7, read.width);
        assertEquals(8, read.height);
    }

    @Test
    public void markerHandleCallsItsDelegate() {
        // The map backs the proxy: a setX call stores its argument under X, a getX or isX call
        // reads X back, and hide and remove record true under their own names.
        Map<String, Object> state = new HashMap<>();
        state.put("Id", "m1");
        state.put("Visible", true);
        state.put("Flat", false);
        state.put("ZIndex", 0f);
        state.put("Rotation", 0f);
        MarkerDelegate delegate = (MarkerDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MarkerDelegate.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("equalsRemote")) {
                        // Equality is the identity of the argument with this proxy, so two handles
                        // over the same delegate compare equal.
                        return args[0] == proxy;
                    } else if (name.equals("hashCodeRemote")) {
                        return 31;
                    } else if (name.startsWith("set")) {
                        state.put(name.substring(3), args[0]);
                    } else if (name.equals("hide") || name.equals("remove")) {
                        state.put(name, true);
                    }
                    // Every other call answers from the map after stripping a get or is prefix, so
                    // getZIndex reads ZIndex; for a void method the returned value is ignored.
                    return state.get(name.replaceFirst("^(get|is)", ""));
                });
        MarkerHandle marker = new MarkerHandle(delegate);
        marker.setZIndex(2f);
        marker.setRotation(90f);
        marker.setFlat(true);
        marker.setVisible(false);
        marker.hide();
        marker.remove();
        assertEquals("m1", marker.getId());
        assertEquals(2f, marker.getZIndex(), 0);
        assertEquals(90f, marker.getRotation(), 0);
        assertTrue(marker.isFlat());
        assertFalse(marker.isVisible());
        assertEquals(true, state.get("hide"));
        assertEquals(true, state.get("remove"));
        assertEquals(new MarkerHandle(delegate), marker);
        assertEquals(31, marker.hashCode());

        MarkerHandle failing = new MarkerHandle((MarkerDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MarkerDelegate.class}, (proxy, method, args) -> {
                    // Every call throws the checked RemoteException, which the handle has to
                    // rethrow wrapped in the unchecked RemoteCallException.
                    throw new RemoteException("gone");
                }));
        // Comparing with a non-marker must not reach the delegate, since any delegate call here
        // would throw.
        assertNotEquals(failing, "marker");
        try {
            failing.isVisible();
            fail("a RemoteException comes out unchecked");
        } catch (RemoteCallException expected) {
            assertTrue(expected.getCause() instanceof RemoteException);
        }
    }

    @Test
    public void projectionProxyTalksToTheRenderer() {
        LatLng corner = new LatLng(1.5, 2.5);
        Map<IBinder, LatLng> points = new HashMap<>();
        // The renderer checks the interface token, then answers by code: 2 files the LatLng under
        // a new binder and returns that binder, 1 looks the LatLng up by that binder, and any
        // other code returns a fixed VisibleRegion.
        Binder renderer = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.maps.internal.IProjectionDelegate");
                reply.writeNoException();
                if (code == 1) {
                    ParcelUtils.writeParcelable(reply, points.get(data.readStrongBinder()));
                } else if (code == 2) {
                    Binder point = new Binder();
                    points.put(point, ParcelUtils.readParcelable(data, LatLng.CREATOR));
                    reply.writeStrongBinder(point);
                } else {
                    ParcelUtils.writeParcelable(reply, new VisibleRegion(corner, corner, corner, new LatLng(3.5, 4.5)));
                }
                return true;
            }
        };
        ProjectionProxy projection = new ProjectionProxy(renderer);

        LatLng place = new LatLng(52.5, 13.25);
        ObjectWrapper point = projection.toScreenLocation(place);
        // The point from toScreenLocation maps back to the same place only if the proxy sends code
        // 2 and then code 1 with the same binder.
        assertEquals(place, projection.fromScreenLocation(point));
        VisibleRegion region = projection.getVisibleRegion();
        assertEquals(corner, region.nearLeft);
        assertEquals(new LatLng(3.5, 4.5), region.farRight);
    }
}
