/*
 * Gives callers a local handle on a marker whose state lives behind a MarkerDelegate. Each method
 * makes exactly one delegate call and rethrows any RemoteException as RemoteCallException, so
 * callers need no checked-exception handling. Equality and hashing are also answered by the
 * delegate, so two handles match when their delegates say they do.
 */
package app.maps.model;

import android.os.RemoteException;

import common.Checks;

import delegates.MarkerDelegate;

public final class MarkerHandle
{

    public MarkerHandle(MarkerDelegate delegate)
    {
        // The handle keeps the delegate returned by Checks.notNull and never replaces it, since
        // the field is final.
        this.delegate = Checks.notNull(delegate);
    }

    public void remove()
    {
        try
        {
            delegate.remove();
        }
        catch(RemoteException remoteexception)
        {
            // Wrapping the exception keeps the method signature free of a checked throws clause.
            // Every method in the class follows the same pattern.
            throw new RemoteCallException(remoteexception);
        }
    }

    public boolean isVisible()
    {
        try
        {
            return delegate.isVisible();
        }
        catch(RemoteException remoteexception)
        {
            throw new RemoteCallException(remoteexception);
        }
    }

    public String getId()
    {
        try
        {
            return delegate.getId();
        }
        catch(RemoteException remoteexception)
        {
            throw new RemoteCallException(remoteexception);
        }
    }

    public float getZIndex()
    {
        try
        {
            return delegate.getZIndex();
        }
        catch(RemoteException remoteexception)
        {
            throw new RemoteCallException(remoteexception);
        }
    }

    public float getRotation()
    {
        try
        {
            return delegate.getRotation();
        }
        catch(RemoteException remoteexception)
        {
            throw new RemoteCallException(remoteexception);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        // A null or foreign object fails the instanceof test, so equals returns false without any
        // remote call.
        if(!(obj instanceof MarkerHandle))
            return false;
        try
        {
            // The comparison is done remotely, by passing the other handle's delegate to
            // equalsRemote.
            return delegate.equalsRemote(((MarkerHandle)obj).delegate);
        }
        catch(RemoteException remoteexception) {
            throw new RemoteCallException(remoteexception);
        }
    }

    public boolean isFlat()
    {
        try
        {
            return delegate.isFlat();
        }
        catch(RemoteException remoteexception)
        {
            throw new RemoteCallException(remoteexception);
        }
    }

    public void hide()
    {
        try
        {
            delegate.hide();
        }
        catch(RemoteException remoteexception)
        {
            throw new RemoteCallException(remoteexception);
        }
    }

    public void setVisible(boolean visible)
    {
        try
        {
            delegate.setVisible(visible);
        }
        catch(RemoteException remoteexception)
        {
            throw new RemoteCallException(remoteexception);
        }
    }

    @Override
    public int hashCode()
    {
        try
        {
            // Like equals, the hash comes from the delegate, so putting handles in a hash set
            // makes a remote call for each hash and can throw RemoteCallException.
            return delegate.hashCodeRemote();
        }
        catch(RemoteException remoteexception)
        {
            throw new RemoteCallException(remoteexception);
        }
    }

    public void setZIndex(float zIndex)
    {
        try
        {
            delegate.setZIndex(zIndex);
        }
        catch(RemoteException remoteexception)
        {
            throw new RemoteCallException(remoteexception);
        }
    }

    public void setFlat(boolean flat)
    {
        try
        {
            delegate.setFlat(flat);
        }
        catch(RemoteException remoteexception)
        {
            throw new RemoteCallException(remoteexception);
        }
    }

    public void setRotation(float rotation)
    {
        try
        {
            delegate.setRotation(rotation);
        }
        catch(RemoteException remoteexception)
        {
            throw new RemoteCallException(remoteexception);
        }
    }

    /**
     * This is the only state the handle has; all reads and writes go through it.
     */
    public final MarkerDelegate delegate;
}
