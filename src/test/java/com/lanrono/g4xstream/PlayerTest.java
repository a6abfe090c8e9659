/*
 * Builds the player activities directly from intents. It checks live zapping with the D-pad, the
 * chooser a movie is handed to with its subtitle address, and how LiveActivity and PlayerActivity
 * pass on or build a stream address.
 */
package com.lanrono.g4xstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The players: live zapping, and the hand-over to an external player. */
public class PlayerTest extends PanelTestBase {

    @Test
    public void liveZapWrapsAroundAndCentreOpensThePicker() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://h/live/u/p/1.ts", "http://h/live/u/p/2.ts", "http://h/live/u/p/3.ts"));
        // Three channels, starting at position 0.
        Activity live = Robolectric.buildActivity(LivePlayerActivity.class, new Intent()
                .putExtra("url_list", urls).putExtra("name_list", new ArrayList<>(Arrays.asList("A", "B", "C")))
                .putExtra("pos", 0)).setup().get();
        // The test finds the VideoView as the first child of the activity's content view.
        VideoView video = (VideoView) ((ViewGroup) live.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(urls.get(0), shadowOf(video).getVideoURIString());

        // Up from position 0 wraps to the last channel, index 2. Down from 2 wraps back to 0.
        // onKeyDown is called directly, without key dispatch.
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(urls.get(2), shadowOf(video).getVideoURIString());
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(urls.get(0), shadowOf(video).getVideoURIString());

        live.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void movieGoesToAChooserWithItsSubtitles() {
        String movie = "http://h/movie/u/p/501.mkv";
        Activity a = Robolectric.buildActivity(MoviePlayerActivity.class, new Intent().putExtra("url", movie)).setup().get();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(movie, chosenUrl(chooser));
        // The subtitle address is the movie address with .mkv replaced by .srt, passed as the
        // "subs" extra.
        assertEquals("http://h/movie/u/p/501.srt", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra("subs"));
        // The movie screen finishes once it has handed the movie over.
        assertTrue(a.isFinishing());
    }

    @Test
    public void liveActivityHandsItsAddressToPlayerActivity() {
        String stream = "http://h/live/u/p/7.ts";
        Activity live = Robolectric.buildActivity(LiveActivity.class, new Intent().putExtra("url", stream)).setup().get();
        Intent started = shadowOf(live).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        // PlayerActivity is built from the intent LiveActivity started, as Android would do.
        Activity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        assertEquals(stream, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        // An empty url finishes LiveActivity without starting anything.
        Activity empty = Robolectric.buildActivity(LiveActivity.class, new Intent().putExtra("url", "")).setup().get();
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());

        // Given only a stream_id and a type, PlayerActivity builds the address from G4Data:
        // url/live/demo/1234/101.ts.
        Activity byId = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra("stream_id", "101").putExtra("type", "live")).setup().get();
        assertEquals(panel.url() + "/live/demo/1234/101.ts",
                shadowOf((VideoView) byId.findViewById(R.id.video_view)).getVideoURIString());
    }
}
