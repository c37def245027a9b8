/*
 * Pairs a StrokeStyle with the length it covers and writes both as parcel fields 2 and 3. The
 * constructor rejects lengths that are not positive.
 */
package app.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.BaseParcelable;
import parceling.ParcelWriter;

public final class SegmentStyle extends BaseParcelable
{
    public SegmentStyle(StrokeStyle style, double length)
    {
        // A length of 0.0 or less, for example -1.5, throws before any field is set, so a built
        // object always has a positive length.
        if (length <= 0.0D)
        {
            throw new IllegalArgumentException("A style must be applied to some segments on a polyline.");
        } else
        {
            this.style = style;
            this.length = length;
            return;
        }
    }

    public double getLength()
    {
        return length;
    }

    public StrokeStyle getStyle()
    {
        return style;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags)
    {
        int start = ParcelWriter.beginObject(parcel);
        // The nested style gets the caller's flags, so it is written with the same parcel context
        // as its container.
        ParcelWriter.writeParcelable(parcel, 2, getStyle(), flags, false);
        ParcelWriter.writeDouble(parcel, 3, getLength());
        ParcelWriter.finishObject(parcel, start);
    }

    public static final Parcelable.Creator<SegmentStyle> CREATOR = new SegmentStyleCreator();
    public final double length;
    public final StrokeStyle style;

}
