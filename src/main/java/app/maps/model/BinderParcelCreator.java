package app.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parceling.ParcelReader;

/**
 * Rebuilds a BinderParcel from the layout written by BinderParcel.writeToParcel: the binder is
 * field 2.
 */
public final class BinderParcelCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        int i = ParcelReader.readObjectEnd(parcel);

        IBinder binder = null;
        do {
            if (parcel.dataPosition() >= i)
                break;
            int l = ParcelReader.readFieldHeader(parcel);

            switch (ParcelReader.getFieldId(l)) {
            case 2:
            {
                binder = ParcelReader.readBinder(parcel, l);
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
        return new BinderParcel(binder);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return ((Object []) (new BinderParcel[i]));
    }
}
