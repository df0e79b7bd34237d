package com.example.sunwentao.camera_record;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): runs the app under Robolectric from the manifest's launcher intent,
 * follows it to the screen it opens and prints what that screen shows. Not part of the test run; asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Follows each started activity until one starts nothing; a screen that finishes, as
        // MainActivity does when signed out, is marked.
        while (intent != null) {
            // The launcher intent and each following one must name their component explicitly, or
            // getComponent gives null here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).create().get();
            System.out.println("started: " + type.getName() + (screen.isFinishing() ? " (finished)" : ""));
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("screen: " + screen.getClass().getName());
        // Only a WebView as the first content child gets its URL printed.
        View content = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        if (content instanceof WebView) {
            System.out.println("WebView: " + shadowOf((WebView) content).getLastLoadedUrl());
        }
    }
}
