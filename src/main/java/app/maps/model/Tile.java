/*
 * Holds a tile's width, height and raw bytes, and writes them as parcel fields 2, 3 and 4.
 */
package app.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import parceling.BaseParcelable;
import parceling.ParcelWriter;

public final class Tile extends BaseParcelable
{
    public Tile(int width, int height, byte data[])
    {
        this.width = width;
        this.height = height;
        // The array reference is stored without a copy, so later changes to the caller's array are
        // visible in the tile.
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeInt(parcel, 2, width);
        ParcelWriter.writeInt(parcel, 3, height);
        ParcelWriter.writeByteArray(parcel, 4, data, false);
        ParcelWriter.finishObject(parcel, start);
    }

    public static final Parcelable.Creator<Tile> CREATOR = new TileCreator();
    public final byte data[];
    public final int height;
    public final int width;

}
