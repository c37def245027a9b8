/*
 * Keeps the client's pending and standing callbacks in a map keyed by request id, so that a reply
 * carrying an id can be routed to its listener. registerCallback assigns ids by API type: every
 * ONESHOT call gets a fresh entry, REGISTER reuses the id of the same listener object if it is
 * already registered, and UNREGISTER returns that id while deleting the entry. getCallback looks
 * an id up and drops ONESHOT entries on the way, so each is delivered at most once; close empties
 * the map.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navapp.internals.ApiType.Type;
import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Client-side callback registry.
 *
 */
public class ClientCallbackRegistry {

    /**
     * Holds a registered callback together with its API type.
     *
     */
    public static class Callback {
        final Type mType;
        final Object mCallback;

        /**
         * Both arguments are required; a null type or callback fails here with
         * NavAppInternalException rather than later during lookup.
         */
        public Callback(Type type, Object callback) {
            if (type == null) {
                throw new NavAppInternalException("Callback must have a type");
            }
            if (callback == null) {
                throw new NavAppInternalException("Callback must have a callback");
            }
            mType = type;
            mCallback = callback;
        }

    }

    private static final String TAG = "ClientCallbackRegistry";
    /**
     * Static, so every registry instance draws from one sequence and ids stay distinct across
     * instances.
     */
    private static int sRequestId = 0;
    private final Map<Integer, Callback> mCallbacks = new HashMap<Integer, Callback>();

    /**
     * After Integer.MAX_VALUE the counter wraps to negative values and keeps counting up; at -1
     * the next value would be 0, so it becomes 1 instead.
     */
    static private int getNewRequestId() {
        sRequestId++;
        if (sRequestId == 0) {
            // avoid '0', which marks a missing request id.
            sRequestId++;
        }
        return sRequestId;
    }

    public void close() {
        mCallbacks.clear();
    }

    /**
     * Returns null for an id with no entry, such as 0, an unknown id or a ONESHOT that was already
     * fetched; REGISTER entries stay and can be fetched for every reply.
     */
    public Object getCallback(int requestId) {
        if (Log.V){
            Log.v(TAG, "> getCallback() requestId[" + requestId + "]");
        }

        Callback requestCallback = mCallbacks.get(requestId);
        Object callback = null;
        if (requestCallback != null) {

            if (Log.V){
                Log.v(TAG, "  Called API was '" + requestCallback.mType + "'");
            }
    
            if (Type.ONESHOT.equals(requestCallback.mType)) {
                if (Log.V){
                    Log.v(TAG, "  removing ONESHOT callback requestId[" + requestId + "]");
                }
                mCallbacks.remove(requestId);
            }
            else if (Type.UNREGISTER.equals(requestCallback.mType)) {
                throw new NavAppInternalException("An 'unregister' API should not reply - callback:" 
                        + requestCallback.mCallback.toString() );
            }

            if (Log.V){
                Log.v(TAG, "< getCallback() requestId[" + requestId + "] mCallbacks-size[" + mCallbacks.size() + "]");
            }

            callback = requestCallback.mCallback;
        }

        return callback;
    }

    public int registerCallback(ApiType annotation, Object callback) {

        Type type = annotation.value();
        
        if (Log.V){
            Log.v(TAG, "> registerCallback() type[" + type + "]");
        }

        if (!Type.ONESHOT.equals(type) && !Type.REGISTER.equals(type) && !Type.UNREGISTER.equals(type)) {
            throw new NavAppInternalException("Unkown ApiType[" + type + "]");
        }

        int requestId = 0;
        if (!Type.ONESHOT.equals(type)) {
            
            boolean remove = Type.UNREGISTER.equals(type);
            
            for (Map.Entry<Integer, Callback> registeredCallback : mCallbacks.entrySet()) {
                // Matching is by identity, so an equal but distinct listener object gets its own
                // id and cannot unregister another one. Pending ONESHOT entries are skipped.
                if (registeredCallback.getValue().mCallback == callback
                        && Type.REGISTER.equals(registeredCallback.getValue().mType)) {
                    requestId = registeredCallback.getKey();
                    if (Log.V){
                        Log.v(TAG, "  found existing callback requestId[" + requestId + "]");
                    }
                    break;
                }
            }
            
            // On REGISTER of an already registered listener nothing is added and the caller gets
            // its old id back; on UNREGISTER the id is returned even though its entry is now gone.
            if (requestId != 0) {
                if (remove) {
                    if (Log.V){
                        Log.v(TAG, "  removing callback for UNREGISTER requestId[" + requestId + "]");
                    }
                    mCallbacks.remove(requestId);
                }
            }
            else {
                if (!remove) {
                    requestId = getNewRequestId();
                    if (Log.V){
                        Log.v(TAG, "  adding callback for REGISTER requestId[" + requestId + "]");
                    }
                    mCallbacks.put(requestId, new Callback(type, callback));
                }
                else {
                    // Unregistering a listener that was never registered, or is only pending as
                    // ONESHOT, throws.
                    throw new IllegalArgumentException("Trying to unregister Listener that hasn't been registered");
                }
            }
        } else {
            // The same listener passed to two ONESHOT calls gets two separate entries, one per
            // pending request, since no lookup is done here.
            requestId = getNewRequestId();
            if (Log.V){
                Log.v(TAG, "  adding oneshot callback requestId[" + requestId + "]");
            }
            mCallbacks.put(requestId, new Callback(type, callback));
        }
        
        if (Log.V){
            Log.v(TAG, "< registerCallback() type[" + type + "] requestId[" + requestId + "] mCallbacks-size[" + mCallbacks.size() + "]");
        }
        
        return requestId;
    }

}
