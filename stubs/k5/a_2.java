package k5;

import android.app.Application;

/**
 * Stand-in for Flutter's FlutterApplication: a plain Application.
 */
public class a_2 extends Application {
}
