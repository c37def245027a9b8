package app.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.ParcelReader;

/**
 * Rebuilds a SegmentStyle from the layout written by SegmentStyle.writeToParcel: the style is
 * field 2 and the length field 3.
 */
public final class SegmentStyleCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = ParcelReader.readObjectEnd(parcel);

        StrokeStyle style = null;

        double length = 0.0D;
        do {
            if (parcel.dataPosition() >= i)
                break;
            int l = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(l)) {
            case 2:
            {
                style = ParcelReader.readParcelable(parcel, l, StrokeStyle.CREATOR);
                break;
            }

            case 3:
            {
                length = ParcelReader.readDouble(parcel, l);
                break;
            }

            default:
            {
                ParcelReader.skipField(parcel, l);
                break;
            }
            }
        }
        while (true);

        ParcelReader.checkEnd(parcel, i);
        return new SegmentStyle(style, length);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return ((Object []) (new SegmentStyle[i]));
    }
}
