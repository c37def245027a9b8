/*
 * The subclass supplies the service intent, and the constructor binds with it. send wraps the JSON
 * text in a Bundle under KEY_JSON, with mReplyTo as the reply address, or queues it while mService
 * is null. onServiceConnected sends the queue in order. Each reply is parsed and handed to the
 * ReplyListener. close clears mService and unbinds.
 */
package com.obsatro.navapp.internals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppError;
import com.obsatro.navui.api.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a NavApp service and exchanges JSON messages with it. Requests made before the connection
 * is up are kept and sent once it is. Replies and errors arrive on the main looper.
 */
public abstract class ServiceClient implements ServiceConnection {

    /**
     * The Bundle key of the JSON text, in requests and replies alike.
     */
    public static final String KEY_JSON = "json";

    /**
     * Receives the replies of the service.
     */
    public interface ReplyListener {
        void onReply(JSONObject reply);
    }

    private final Context mContext;
    private final ErrorCallback mErrorCallback;
    private final String mTag;
    /**
     * Posting errors through this handler delivers them on the main thread, whichever thread hit
     * the failure.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Given as replyTo on every message, so the service's replies reach handleReply on the main
     * looper.
     */
    private final Messenger mReplyTo = new Messenger(new Handler(Looper.getMainLooper(), this::handleReply));
    /**
     * Only touched inside synchronized send and onServiceConnected, so queueing and flushing can't
     * interleave.
     */
    private final List<JSONObject> mPending = new ArrayList<JSONObject>();
    private Messenger mService;
    private ReplyListener mReplyListener;

    public ServiceClient(Context context, ErrorCallback callback, String tag) {
        mContext = context;
        mErrorCallback = callback;
        mTag = tag;
        // getServiceIntent runs during this constructor, before a subclass's own fields are set,
        // so it must not depend on them.
        if (!context.bindService(getServiceIntent(), this, Context.BIND_AUTO_CREATE)) {
            // Posted rather than called directly, so the error arrives after the constructor has
            // returned.
            mHandler.post(() -> mErrorCallback.onError(new NavAppError("Failed to bind to NavApp's service")));
        }
    }

    public abstract Intent getServiceIntent();

    public void setReplyListener(ReplyListener replyListener) {
        mReplyListener = replyListener;
    }

    public synchronized void send(JSONObject request) {
        if (mService == null) {
            // Queued requests keep their call order.
            mPending.add(request);
            return;
        }
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putString(KEY_JSON, request.toString());
        message.setData(data);
        message.replyTo = mReplyTo;
        try {
            mService.send(message);
        } catch (RemoteException e) {
            mHandler.post(() -> mErrorCallback.onError(new NavAppError("Failed to send to NavApp: " + e.getMessage())));
        }
    }

    public void close() {
        // With mService null, later send calls queue instead of sending.
        mService = null;
        mContext.unbindService(this);
    }

    private boolean handleReply(Message message) {
        try {
            // Expects the same KEY_JSON layout that send uses; text that can't be parsed is only
            // logged.
            JSONObject reply = new JSONObject(message.getData().getString(KEY_JSON));
            if (mReplyListener != null) {
                mReplyListener.onReply(reply);
            }
        } catch (JSONException e) {
            if (Log.E) {
                Log.e(mTag, "Malformed reply", e);
            }
        }
        // true marks the message handled, malformed or not.
        return true;
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        mService = new Messenger(service);
        // send re-enters this object's lock on the same thread, which Java allows; mService is
        // already set, so each queued request goes out now.
        for (JSONObject request : mPending) {
            send(request);
        }
        // Cleared after the loop, because removing entries while iterating would throw.
        mPending.clear();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A closed client reports no loss, as an unbound service on a device never does.
        if (mService == null) {
            return;
        }
        mService = null;
        mErrorCallback.onError(new NavAppError("Connection to NavApp lost"));
    }
}
