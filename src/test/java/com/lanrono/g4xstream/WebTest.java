/*
 * Tests the two web servers that take a login from a phone. MyWebServer is started directly on a
 * free port. WebPanelService is started as LoginActivity asks, on port 8080, and its saved login
 * must make the open login screen log in. Both check that saved values are decoded and trimmed and
 * that the form shows them HTML-escaped.
 */
package com.lanrono.g4xstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.net.URLEncoder;

/** The web panels that take the login from a phone. */
public class WebTest extends PanelTestBase {

    @Test
    public void myWebServerSavesTrimmedValuesAndShowsThemEscaped() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once finds a port that is free for the server.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        MyWebServer server = new MyWebServer(RuntimeEnvironment.getApplication(), port);
        server.start();
        try {
            String base = "http://127.0.0.1:" + port + "/";
            get(base + "?url=%20http://panel'%3Cx%3E%20&user=%20ali%20&pass=%20gizli%20");
            assertEquals("http://panel'<x>", prefs.getString("url", ""));
            assertEquals("ali", prefs.getString("user", ""));
            assertEquals("gizli", prefs.getString("pass", ""));
            assertTrue(prefs.getBoolean("is_remembered", false));

            String form = get(base);
            // The form quotes values with ' and writes ', < and > as entities.
            assertTrue(form, form.contains("value='http://panel&#39;&lt;x&gt;'"));
            assertTrue(form, form.contains("value='ali'"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void webPanelSavesTheLoginAndTheScreenLogsIn() throws Exception {
        // Cleared so that is_remembered is off and the login form is shown.
        prefs.edit().clear().commit();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Android would start the service that the login screen asked for.
        ServiceController<WebPanelService> service = Robolectric.buildService(WebPanelService.class,
                shadowOf(login).getNextStartedService()).create().startCommand(0, 1);
        try {
            String base = "http://127.0.0.1:8080/";
            // The server comes up asynchronously, so requests are retried until one answers.
            waitFor(() -> { try { return get(base) != null; } catch (Exception e) { return false; } });
            get(base + "?url=" + Uri.encode(panel.url()) + "&user=demo&pass=1234");
            // Saving this login makes the service broadcast "G4_DATA_RECEIVED". LoginActivity then
            // refills its fields and logs in against PanelStub.
            waitFor(login::isFinishing);
            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertTrue(prefs.getBoolean("is_remembered", false));

            // The form is built from G4Data on every GET, so this change shows in the next page.
            prefs.edit().putString("user", "o'<b>").commit();
            String form = get(base);
            assertTrue(form, form.contains("value='" + panel.url() + "'"));
            assertTrue(form, form.contains("value='o&#39;&lt;b&gt;'"));

            // A browser sends a space as "+", and "&" and "%" escaped.
            get(base + "?url=" + Uri.encode(panel.url()) + "&user=demo&pass=" + URLEncoder.encode("a b&c%d", "UTF-8"));
            assertEquals("a b&c%d", prefs.getString("pass", ""));
        } finally {
            // In finally so the service is destroyed even when an assertion fails.
            service.destroy();
        }
    }
}
