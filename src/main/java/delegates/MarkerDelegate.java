/*
 * Declares the calls on a marker held by the maps service: removal, visibility, id, z-index,
 * rotation, flatness, and a remote equality and hash. Each can throw RemoteException when the
 * remote call fails.
 */
package delegates;

import android.os.RemoteException;

/**
 * The remote marker of the maps service.
 */
public interface MarkerDelegate {
    void remove() throws RemoteException;

    boolean isVisible() throws RemoteException;

    String getId() throws RemoteException;

    float getZIndex() throws RemoteException;

    float getRotation() throws RemoteException;

    boolean equalsRemote(MarkerDelegate other) throws RemoteException;

    boolean isFlat() throws RemoteException;

    void hide() throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    int hashCodeRemote() throws RemoteException;

    void setZIndex(float zIndex) throws RemoteException;

    void setFlat(boolean flat) throws RemoteException;

    void setRotation(float rotation) throws RemoteException;
}
