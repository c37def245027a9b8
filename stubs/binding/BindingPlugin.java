package binding;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Stand-in for an outside Flutter plugin that can't be had: it opens its channel and answers
 * every call with notImplemented.
 */
public class BindingPlugin {
    public static void registerWith(FlutterEngine flutterEngine, Context context, Activity activity) {
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "plugin:oryx:binding")
                .setMethodCallHandler((call, result) -> result.notImplemented());
    }
}
