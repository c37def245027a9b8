/*
 * Reads a BinderParcel back by walking the parcel's tagged fields up to the object's end position.
 * It keeps field 2 as the binder, skips every other field, and checks the end before building the
 * object.
 */
package app.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parceling.ParcelReader;

/**
 * Rebuilds a BinderParcel from the layout written by BinderParcel.writeToParcel: the binder is
 * field 2.
 */
public final class BinderParcelCreator implements Parcelable.Creator<BinderParcel>
{
    @Override
    public final BinderParcel createFromParcel(Parcel parcel)
    {
        // readObjectEnd gives the position where this object's fields stop, so the loop never
        // reads into whatever follows in the parcel.
        int end = ParcelReader.readObjectEnd(parcel);

        IBinder binder = null;
        do {
            if (parcel.dataPosition() >= end)
                break;
            int header = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(header)) {
            case 2:
            {
                binder = ParcelReader.readBinder(parcel, header);
                break;
            }

            default:
            {
                // Unknown ids are skipped by their header's size, so extra fields don't break
                // reading; if field 2 is absent, the binder stays null.
                ParcelReader.skipField(parcel, header);
                break;
            }
            }
        }
        while (true);

        ParcelReader.checkEnd(parcel, end);
        return new BinderParcel(binder);
    }

    @Override
    public final BinderParcel[] newArray(int size)
    {
        return new BinderParcel[size];
    }
}
