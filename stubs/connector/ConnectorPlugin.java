package connector;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for an outside Flutter plugin that can't be had: it opens its channel and answers
 * every call with notImplemented.
 */
public class ConnectorPlugin {
    public static void registerWith(FlutterEngine flutterEngine, Context context) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "plugin:oryx:connector")
                .setMethodCallHandler((call, result) -> result.notImplemented());
    }
}
