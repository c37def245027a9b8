/*
 * Holds the four screen corners of the map as LatLng values. writeToParcel frames them as one
 * object with fields 2 to 5, and CREATOR reads that frame back into a new VisibleRegion.
 */
package app.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import parceling.BaseParcelable;
import parceling.ParcelReader;
import parceling.ParcelWriter;

/**
 * The four corners of the part of the map on screen, written as fields 2 to 5.
 */
public final class VisibleRegion extends BaseParcelable
{
    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight)
    {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        // beginObject returns the start position that finishObject needs in order to close the
        // object frame.
        int start = ParcelWriter.beginObject(parcel);
        // Field ids give the order nearLeft, nearRight, farLeft, farRight, which the reader relies
        // on.
        ParcelWriter.writeParcelable(parcel, 2, nearLeft, flags, false);
        ParcelWriter.writeParcelable(parcel, 3, nearRight, flags, false);
        ParcelWriter.writeParcelable(parcel, 4, farLeft, flags, false);
        ParcelWriter.writeParcelable(parcel, 5, farRight, flags, false);
        ParcelWriter.finishObject(parcel, start);
    }

    public static final Parcelable.Creator<VisibleRegion> CREATOR = new Parcelable.Creator<VisibleRegion>()
    {
        @Override
        public VisibleRegion createFromParcel(Parcel parcel)
        {
            int end = ParcelReader.readObjectEnd(parcel);
            // Index is field id minus 2: field 2 (nearLeft) goes to 0 and field 5 (farRight) goes
            // to 3.
            LatLng[] corners = new LatLng[4];
            while (parcel.dataPosition() < end)
            {
                int header = ParcelReader.readFieldHeader(parcel);
                int id = ParcelReader.getFieldId(header);
                // Ids outside 2 to 5 are skipped, and a corner whose field is missing stays null.
                if (id >= 2 && id <= 5)
                    corners[id - 2] = ParcelReader.readParcelable(parcel, header, LatLng.CREATOR);
                else
                    ParcelReader.skipField(parcel, header);
            }
            ParcelReader.checkEnd(parcel, end);
            // The argument order matches the constructor's nearLeft, nearRight, farLeft, farRight.
            return new VisibleRegion(corners[0], corners[1], corners[2], corners[3]);
        }

        @Override
        public VisibleRegion[] newArray(int size)
        {
            return new VisibleRegion[size];
        }
    };
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLng nearLeft;
    public final LatLng nearRight;
}
