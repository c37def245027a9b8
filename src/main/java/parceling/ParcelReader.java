/*
 * Static helpers decode the tagged layout that ParcelWriter produces. The calls fit together in
 * order: readObjectEnd takes the object's id and size and gives the end position, then each field
 * is read as a header followed by the typed read or skipField for its id, and checkEnd confirms
 * that reading stopped exactly at the end. Every typed read expects the position to be just past
 * the field id.
 */
package parceling;

import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads what ParcelWriter writes. Each read takes the header of its field; an empty field reads
 * as null.
 */
public final class ParcelReader {
    private ParcelReader() {
    }

    /** Reads an object's start and returns the position where it ends. */
    public static int readObjectEnd(Parcel parcel) {
        int id = parcel.readInt();
        if (id != ParcelWriter.OBJECT_ID) {
            throw new BadParcelableException("Expected an object, found field id " + id);
        }
        // The size counts the bytes after this int, so it is added to the position just after it:
        // an object holding one int field has size 12 (id, size, value), so an object starting at
        // 0 ends at 8 + 12 = 20.
        int size = parcel.readInt();
        return parcel.dataPosition() + size;
    }

    public static int readFieldHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header;
    }

    /** Reads the field's size and returns it. */
    private static int readSize(Parcel parcel) {
        return parcel.readInt();
    }

    public static void skipField(Parcel parcel, int header) {
        int size = readSize(parcel);
        // Jumping by the size passes over a field whose id the caller doesn't know, whatever its
        // type.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void checkEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Object should end at " + end + " but reading stopped at " + parcel.dataPosition());
        }
    }

    public static int readInt(Parcel parcel, int header) {
        // The size is read only to move past it, so the caller must pick the read that matches the
        // field id.
        readSize(parcel);
        return parcel.readInt();
    }

    public static float readFloat(Parcel parcel, int header) {
        readSize(parcel);
        return parcel.readFloat();
    }

    public static double readDouble(Parcel parcel, int header) {
        readSize(parcel);
        return parcel.readDouble();
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        return readInt(parcel, header) != 0;
    }

    public static byte[] readByteArray(Parcel parcel, int header) {
        return readSize(parcel) == 0 ? null : parcel.createByteArray();
    }

    public static IBinder readBinder(Parcel parcel, int header) {
        return readSize(parcel) == 0 ? null : parcel.readStrongBinder();
    }

    public static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readSize(parcel) == 0 ? null : creator.createFromParcel(parcel);
    }
}
