package app.maps.model;

import android.os.RemoteException;

/**
 * Unchecked form of a RemoteException from a remote maps object.
 */
public final class RemoteCallException extends RuntimeException
{
    public RemoteCallException(RemoteException cause)
    {
        super(cause);
    }
}
