package parceling;

import android.os.Parcelable;

/**
 * Base of the model classes written in the tagged-field layout of ParcelWriter.
 */
public abstract class BaseParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
