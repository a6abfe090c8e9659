/*
 * Base class for the Robolectric tests. Before each test it installs a fresh PausedExecutorService
 * as the AsyncTask executor, starts PanelStub from catalogue.json and saves its url with the login
 * demo/1234 into G4Data. After the test it stops the server. waitFor is the only place held tasks
 * run. The other helpers read list rows and chooser intents and fetch pages over HTTP.
 */
package com.lanrono.g4xstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import panel.PanelStub;

/**
 * Starts the panel stand-in and saves its address (no trailing "/") and login in G4Data. AsyncTasks
 * are held until a test waits, so a screen is drawn before the panel's answer, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PanelTestBase {
    protected PanelStub panel;
    protected SharedPreferences prefs;
    private static PausedExecutorService tasks;

    @Before
    public void startPanel() throws Exception {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        panel = new PanelStub("stubs/catalogue.json");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("G4Data", Context.MODE_PRIVATE);
        // commit() writes at once, so activities built right after this read the values.
        prefs.edit().putString("url", panel.url()).putString("user", "demo").putString("pass", "1234").commit();
    }

    @After
    public void stopPanel() {
        panel.stop();
    }

    /** Runs the held AsyncTasks and the main looper (their results are posted to it) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s. Each round runs the held background work, then
        // idles the main looper so the posted onPostExecute runs. A task started by such a result
        // runs in the next round.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            tasks.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A condition that turns true on the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the list shows the rows: its adapter has them and the list was told of them. */
    protected static void waitForRows(ListView list, int rows) throws InterruptedException {
        waitFor(() -> list.getAdapter().getCount() == rows && list.getCount() == rows);
    }

    /** The address inside a started chooser. */
    protected static String chosenUrl(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The address is the data of the Intent wrapped inside the chooser.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    /**
     * A plain GET whose body is read as UTF-8. An HTTP error status makes getInputStream throw.
     */
    protected static String get(String address) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
