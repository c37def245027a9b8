/*
 * Rebuilds a StrokeStyle from a parcel by reading tagged fields in any order and picking each
 * value by its field id. Ids it does not know are skipped. Fields missing from the parcel keep
 * their default values.
 */
package app.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.ParcelReader;

public final class StyleCreator implements Parcelable.Creator<StrokeStyle>
{
    @Override
    public final StrokeStyle createFromParcel(Parcel parcel)
    {
        // The loop reads field headers until the data position reaches the object's end.
        int end = ParcelReader.readObjectEnd(parcel);

        // The defaults are 0, 0, 0, false and null, so a parcel holding only field 2 gives a style
        // with that width and no binder.
        float width = 0.0F;

        int strokeColor = 0;

        int fillColor = 0;

        boolean enabled = false;

        BinderParcel binder = null;
        do {
            if (parcel.dataPosition() >= end)
                break;
            int header = ParcelReader.readFieldHeader(parcel);

            // Case ids 2 to 6 mirror StrokeStyle.writeToParcel: width, stroke colour, fill colour,
            // enabled and binder.
            switch (ParcelReader.getFieldId(header)) {
            case 2:
            {
                width = ParcelReader.readFloat(parcel, header);
                break;
            }

            case 3:
            {
                strokeColor = ParcelReader.readInt(parcel, header);
                break;
            }

            case 4:
            {
                fillColor = ParcelReader.readInt(parcel, header);
                break;
            }

            case 5:
            {
                enabled = ParcelReader.readBoolean(parcel, header);
                break;
            }

            case 6:
            {
                binder = ParcelReader.readParcelable(parcel, header, BinderParcel.CREATOR);
                break;
            }

            default:
            {
                // Skipping an unknown field moves past its payload, so a parcel with extra ids is
                // still read correctly.
                ParcelReader.skipField(parcel, header);
                break;
            }
            }
        }
        while (true);

        // After the loop, the reader checks that the data position ended up at the object end
        // before building the result.
        ParcelReader.checkEnd(parcel, end);
        return new StrokeStyle(width, strokeColor, fillColor, enabled, binder);
    }

    @Override
    public final StrokeStyle[] newArray(int size)
    {
        return new StrokeStyle[size];
    }
}
