/*
 * Declares projection calls: screen points travel as ObjectWrapper binders, and the visible region
 * as a VisibleRegion parcel.
 */
package maps.projection;

import com.google.android.gms.maps.model.LatLng;

import app.maps.model.VisibleRegion;
import dynamic.ObjectWrapper;

/**
 * Converts between map coordinates and screen points.
 */
public interface ProjectionDelegate {
    ObjectWrapper toScreenLocation(LatLng latLng);

    LatLng fromScreenLocation(ObjectWrapper objectWrapper);

    VisibleRegion getVisibleRegion();
}
