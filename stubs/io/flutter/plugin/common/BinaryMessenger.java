package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Flutter's messenger. It does the host's part only: whoever plays the Dart side
 * delivers a call to a channel's handler and reads, in order, what the app sent to Dart.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new LinkedHashMap<>();
    private final Map<String, List<MethodCall>> sent = new LinkedHashMap<>();

    /** Keeps the reply a handler gives. */
    public static class Reply implements MethodChannel.Result {
        public Object result;
        public String errorCode;
        public String errorMessage;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            this.result = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }

    void open(String channel) {
        handlers.put(channel, null);
    }

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    synchronized void send(String channel, MethodCall call) {
        sent.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
    }

    public Set<String> channels() {
        return handlers.keySet();
    }

    /** Delivers a call from Dart to the channel's handler. */
    public Reply deliver(String channel, MethodCall call) {
        Reply reply = new Reply();
        handlers.get(channel).onMethodCall(call, reply);
        return reply;
    }

    /** What the app sent to Dart on the channel, in order. */
    public synchronized List<MethodCall> sentTo(String channel) {
        return new ArrayList<>(sent.getOrDefault(channel, new ArrayList<>()));
    }
}
