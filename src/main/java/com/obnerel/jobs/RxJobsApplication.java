/*
 * Application subclass that holds process-wide state in static fields: its own instance, the API
 * base URL and two lifecycle flags. onCreate first stores the instance. It then reads the
 * key/value entries from res/xml/config and replaces apiBaseUrl with the "endpoint" entry. Finally
 * it registers lifecycle callbacks that keep mainActivityAlive and appResumed up to date. Other
 * classes read these statics, for example the push service, which builds its request URL from
 * apiBaseUrl.
 */
package com.obnerel.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.flutter.app.FlutterApplication;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RxJobsApplication extends FlutterApplication {
    /**
     * Set true when a MainActivity is created and false when it is destroyed. Other activities
     * never change it.
     */
    public static boolean mainActivityAlive = false;
    /**
     * True between any activity's resume and its pause. When switching activities, the old one
     * pauses before the new one resumes, so the flag goes false and then true again.
     */
    public static boolean appResumed = false;
    public static boolean isMainActivityAlive() { return mainActivityAlive; }
    /**
     * The setters return the value just assigned, since a Java assignment expression yields that
     * value.
     */
    public static boolean setMainActivityAlive(boolean mainActivityAlive) { return RxJobsApplication.mainActivityAlive = mainActivityAlive; }
    public static boolean setAppResumed(boolean resumed) { return RxJobsApplication.appResumed = resumed; }
    public static boolean isAppResumed() { return RxJobsApplication.appResumed; }

    // Init singleton instance
    public static RxJobsApplication instance = null;

    /**
     * Holds only until onCreate overwrites it. If the config has no "endpoint" entry, Map.get
     * returns null and this field becomes null.
     */
    public static String apiBaseUrl = "https://backend.example/api/";

    /**
     * Walks every parse event of the config XML. Each <add> element adds one entry, taking its
     * first attribute as the key and its second as the value. Attributes are matched by position,
     * not by name: <add key="endpoint" value="X"/> gives endpoint → X. A duplicate key keeps the
     * later value. On an IO or parse error, the entries collected so far are returned.
     */
    public final Map<String, String> readConfig() {
        Map<String, String> entries = new HashMap<String, String>();
        XmlResourceParser parser = getResources().getXml(R.xml.config);
        try {
            // The first next() moves the parser past START_DOCUMENT onto the first real event.
            parser.next();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if(eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("add")) {
                        String key = parser.getAttributeValue(0);
                        String value = parser.getAttributeValue(1);
                        entries.put(key, value);
                    }
                }

                eventType = parser.next();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        finally {
            // Closing in finally releases the parser on both success and error.
            parser.close();
        }

        return entries;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        Map<String, String> config = this.readConfig();
        // Runs after readConfig, so any code that reads apiBaseUrl before Application.onCreate
        // finishes still sees the default.
        apiBaseUrl = config.get("endpoint");

        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Compares exact classes, so a subclass of MainActivity would not set the flag.
                if (activity.getClass() == MainActivity.class) {
                    RxJobsApplication.setMainActivityAlive(true);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                RxJobsApplication.setAppResumed(true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                RxJobsApplication.setAppResumed(false);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity.getClass() == MainActivity.class) {
                    RxJobsApplication.setMainActivityAlive(false);
                }
            }
        });
    }
}
