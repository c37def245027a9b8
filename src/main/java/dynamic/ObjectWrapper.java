package dynamic;

import android.os.IBinder;
import android.os.IInterface;

/**
 * An object of the remote side, handed over by its binder.
 */
public interface ObjectWrapper extends IInterface {

    abstract class Stub {
        public static ObjectWrapper asInterface(IBinder binder) {
            return binder == null ? null : () -> binder;
        }
    }
}
