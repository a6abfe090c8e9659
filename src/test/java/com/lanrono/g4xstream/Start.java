/*
 * Run as a test, this launches the app: it starts PanelStub, looks up the launcher activity from
 * the manifest and builds it with Robolectric. It then prints the visible view tree with each app
 * view's resource name and text or hint, and stops the server.
 */
package com.lanrono.g4xstream;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panel.PanelStub;

/**
 * The start (README), not a test: runs the app as Android would, under Robolectric, with the
 * panel stand-in running, creates the launcher activity and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        PanelStub panel = new PanelStub("stubs/catalogue.json");
        System.out.println("Panel stand-in: " + panel.url() + " (kullanıcı demo, şifre 1234)");
        // The launch intent is the manifest's MAIN/LAUNCHER entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lanrono.g4xstream");
        // The class is loaded by name, so whichever activity the manifest marks as launcher is
        // built.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), screen);
        panel.stop();
    }

    private static void print(View v, Activity a) {
        // A hidden or gone view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty TextView with a hint prints the hint in parentheses. Otherwise its text is
            // printed in quotes.
            text = t.getText().length() == 0 && t.getHint() != null ? " (" + t.getHint() + ")" : " \"" + t.getText() + "\"";
        }
        // A top byte of 0x7f marks an id from the app's own resources. Platform views are printed
        // only through their text, without a name.
        if (v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f) {
            System.out.println("  " + a.getResources().getResourceEntryName(v.getId()) + text);
        } else if (!text.isEmpty()) {
            System.out.println(" " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), a);
        }
    }
}
