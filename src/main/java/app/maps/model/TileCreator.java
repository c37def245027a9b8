/*
 * Reads a Tile back by walking the parcel's tagged fields up to the object's end. Fields 2 and 3
 * give width and height and field 4 the byte data; any other id is skipped, and the end is checked
 * before building.
 */
package app.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.ParcelReader;

/**
 * Rebuilds a Tile from the layout written by Tile.writeToParcel: width, height and data are fields
 * 2 to 4.
 */
public final class TileCreator implements Parcelable.Creator<Tile>
{
    @Override
    public final Tile createFromParcel(Parcel parcel)
    {
        int end = ParcelReader.readObjectEnd(parcel);

        // Width and height stay 0, and data stays null, for any of fields 2 to 4 that the parcel
        // lacks.
        int width = 0;

        int height = 0;

        byte[] data = null;
        do {
            if (parcel.dataPosition() >= end)
                break;
            int header = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(header)) {
            case 2:
            {
                width = ParcelReader.readInt(parcel, header);
                break;
            }

            case 3:
            {
                height = ParcelReader.readInt(parcel, header);
                break;
            }

            case 4:
            {
                data = ParcelReader.readByteArray(parcel, header);
                break;
            }

            default:
            {
                ParcelReader.skipField(parcel, header);
                break;
            }
            }
        }
        while (true);

        // checkEnd confirms the reads finished at the end that readObjectEnd gave.
        ParcelReader.checkEnd(parcel, end);
        return new Tile(width, height, data);
    }

    @Override
    public final Tile[] newArray(int size)
    {
        return new Tile[size];
    }
}
