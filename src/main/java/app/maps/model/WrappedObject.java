package app.maps.model;

import wrapper.BinderWrapper;

/**
 * Holds the wrapper of a remote object.
 */
public final class WrappedObject
{
    public WrappedObject(BinderWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    public BinderWrapper getWrapper()
    {
        return wrapper;
    }

    private final BinderWrapper wrapper;
}
