package wrapper;

import android.os.IBinder;
import android.os.IInterface;

/**
 * A remote object seen through its binder.
 */
public interface BinderWrapper extends IInterface {

    abstract class Stub {
        public static BinderWrapper fromBinder(IBinder binder) {
            return binder == null ? null : () -> binder;
        }
    }
}
