package com.lanrono.g4xstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/** The web panels that take the login from a phone. */
public class WebTest extends PanelTestBase {

    @Test
    public void myWebServerSavesTrimmedValuesAndShowsThemEscaped() throws Exception {
        int port;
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
            assertTrue(form, form.contains("value='http://panel&#39;&lt;x&gt;'"));
            assertTrue(form, form.contains("value='ali'"));
        } finally {
            server.stop();
        }
    }
}
