package parceling;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes objects as tagged fields. An object and each of its fields start with an id and a size,
 * so a reader can skip a field id it doesn't know and check where the object ends.
 */
public final class ParcelWriter {
    /** The id that starts an object rather than a field. */
    static final int OBJECT_ID = 0xFFFF;

    private ParcelWriter() {
    }

    /** Returns the start position, which finishObject needs. */
    public static int beginObject(Parcel parcel) {
        return beginField(parcel, OBJECT_ID);
    }

    public static void finishObject(Parcel parcel, int start) {
        finishField(parcel, start);
    }

    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(id);
        // The size is patched in by finishField.
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishField(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        int start = beginField(parcel, id);
        parcel.writeInt(value);
        finishField(parcel, start);
    }

    public static void writeFloat(Parcel parcel, int id, float value) {
        int start = beginField(parcel, id);
        parcel.writeFloat(value);
        finishField(parcel, start);
    }

    public static void writeDouble(Parcel parcel, int id, double value) {
        int start = beginField(parcel, id);
        parcel.writeDouble(value);
        finishField(parcel, start);
    }

    public static void writeBoolean(Parcel parcel, int id, boolean value) {
        writeInt(parcel, id, value ? 1 : 0);
    }

    /**
     * A null value is left out, or written as an empty field when writeNull is set.
     */
    public static void writeByteArray(Parcel parcel, int id, byte[] value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        int start = beginField(parcel, id);
        if (value != null) {
            parcel.writeByteArray(value);
        }
        finishField(parcel, start);
    }

    public static void writeBinder(Parcel parcel, int id, IBinder value, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        int start = beginField(parcel, id);
        if (value != null) {
            parcel.writeStrongBinder(value);
        }
        finishField(parcel, start);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null && !writeNull) {
            return;
        }
        int start = beginField(parcel, id);
        if (value != null) {
            value.writeToParcel(parcel, flags);
        }
        finishField(parcel, start);
    }
}
