package app.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.ParcelReader;

/**
 * Rebuilds a Tile from the layout written by Tile.writeToParcel: width, height and data are fields
 * 2 to 4.
 */
public final class TileCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = ParcelReader.readObjectEnd(parcel);

        int width = 0;

        int height = 0;

        byte[] data = null;
        do {
            if (parcel.dataPosition() >= i)
                break;
            int l = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(l)) {
            case 2:
            {
                width = ParcelReader.readInt(parcel, l);
                break;
            }

            case 3:
            {
                height = ParcelReader.readInt(parcel, l);
                break;
            }

            case 4:
            {
                data = ParcelReader.readByteArray(parcel, l);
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
        return new Tile(width, height, data);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return ((Object []) (new Tile[i]));
    }
}
