package app.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.ParcelReader;

/**
 * Rebuilds a StrokeStyle from the tagged-field layout written by StrokeStyle.writeToParcel. Field
 * ids 2 to 6 must stay in step with that writer.
 */
public final class StyleCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // i is the end position of this object. The loop reads field headers until the data
        // position reaches it.
        int i = ParcelReader.readObjectEnd(parcel);

        float width = 0.0F;

        int j = 0;

        int k = 0;

        boolean enabled = false;

        BinderParcel binder = null;
        do {
            if (parcel.dataPosition() >= i)
                break;
            int l = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(l)) {
            case 2:
            {
                width = ParcelReader.readFloat(parcel, l);
                break;
            }

            case 3:
            {
                j = ParcelReader.readInt(parcel, l);
                break;
            }

            case 4:
            {
                k = ParcelReader.readInt(parcel, l);
                break;
            }

            case 5:
            {
                enabled = ParcelReader.readBoolean(parcel, l);
                break;
            }

            case 6:
            {
                binder = ParcelReader.readParcelable(parcel, l, BinderParcel.CREATOR);
                break;
            }

            // Unknown field ids are skipped, so extra fields do not break reading. Fields that are
            // absent keep the defaults set above.
            default:
            {
                ParcelReader.skipField(parcel, l);
                break;
            }
            }
        }
        while (true);

        ParcelReader.checkEnd(parcel, i);
        return new StrokeStyle(width, j, k, enabled, binder);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return ((Object []) (new StrokeStyle[i]));
    }
}
