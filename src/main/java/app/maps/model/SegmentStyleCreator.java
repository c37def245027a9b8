/*
 * Reads a SegmentStyle back by walking the parcel's tagged fields up to the object's end. Field 2
 * is read as a StrokeStyle through that class's CREATOR and field 3 as a double; other fields are
 * skipped, and the end is checked before building.
 */
package app.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.ParcelReader;

/**
 * Rebuilds a SegmentStyle from the layout written by SegmentStyle.writeToParcel: the style is
 * field 2 and the length field 3.
 */
public final class SegmentStyleCreator implements Parcelable.Creator<SegmentStyle>
{
    @Override
    public final SegmentStyle createFromParcel(Parcel parcel)
    {
        int end = ParcelReader.readObjectEnd(parcel);

        StrokeStyle style = null;

        // Stays 0.0 when field 3 is absent, and the style stays null when field 2 is.
        double length = 0.0D;
        do {
            if (parcel.dataPosition() >= end)
                break;
            int header = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(header)) {
            case 2:
            {
                style = ParcelReader.readParcelable(parcel, header, StrokeStyle.CREATOR);
                break;
            }

            case 3:
            {
                length = ParcelReader.readDouble(parcel, header);
                break;
            }

            default:
            {
                // Skipping unknown ids keeps parcels with added fields readable.
                ParcelReader.skipField(parcel, header);
                break;
            }
            }
        }
        while (true);

        ParcelReader.checkEnd(parcel, end);
        return new SegmentStyle(style, length);
    }

    @Override
    public final SegmentStyle[] newArray(int size)
    {
        return new SegmentStyle[size];
    }
}
