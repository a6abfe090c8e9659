/*
 * Drives the home, category, stream and episode screens under Robolectric against PanelStub and
 * its catalogue. It checks the rows each screen lists and the intent each click starts. The
 * activities take their address and login from the G4Data values that PanelTestBase saved. The
 * lists fill through held AsyncTasks, so every check first waits with waitForRows.
 */
package com.lanrono.g4xstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Home, categories and streams, against the panel stand-in. */
public class BrowseTest extends PanelTestBase {

    /**
     * exp_date is saved before the activity is built because MainActivity reads it when created. A
     * fresh activity is built for each value.
     */
    private String accountInfo(String expDate) {
        prefs.edit().putString("exp_date", expDate).commit();
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ((TextView) home.findViewById(R.id.tv_account_info)).getText().toString();
    }

    @Test
    public void homeShowsEndDateAndTilesOpenTheirType() {
        // A numeric exp_date is shown as a formatted end date, and a non-numeric one gives the
        // unlimited-or-unknown line.
        assertEquals("Abonelik Bitiş Tarihi: 01 Ocak 2026", accountInfo("1767268800"));
        assertEquals("Hesap Durumu: Sınırsız veya Bilinmiyor", accountInfo("sınırsız"));

        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tiles = {R.id.btn_live, R.id.btn_movies, R.id.btn_series};
        String[] types = {"live", "vod", "series"};
        // tiles[i] and types[i] are paired by index: each tile must open CategoryActivity with its
        // own type extra.
        for (int i = 0; i < tiles.length; i++) {
            assertTrue(home.findViewById(tiles[i]).performClick());
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(CategoryActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getStringExtra("type"));
        }
    }

    @Test
    public void categoriesListAndOpenTheirStreams() throws Exception {
        Activity categories = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra("type", "vod")).setup().get();
        ListView list = categories.findViewById(R.id.category_list);
        // The vod categories in the catalogue give two rows.
        waitForRows(list, 2);
        assertEquals("Komedi", list.getAdapter().getItem(1));

        // performItemClick(view, position, id) clicks position 1, the second row "Komedi", whose
        // category the test expects to carry id "11".
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(categories).getNextStartedActivity();
        assertEquals(ChannelListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("11", started.getStringExtra("category_id"));
        assertEquals("get_vod_streams", started.getStringExtra("action"));

        Activity unknown = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra("type", "radio")).setup().get();
        // A type other than live, vod or series finishes the screen at once.
        assertTrue(unknown.isFinishing());

        // CategoryListActivity takes the action from its intent instead of deriving it from the
        // type.
        Activity byAction = Robolectric.buildActivity(CategoryListActivity.class, new Intent()
                .putExtra("type", "live").putExtra("action", "get_live_categories")).setup().get();
        ListView live = byAction.findViewById(R.id.category_list);
        waitForRows(live, 2);
        assertEquals("Ulusal", live.getAdapter().getItem(0));

        // A category without a name stops the load: the rows read so far show, with a message.
        ShadowToast.reset();
        Activity unnamed = Robolectric.buildActivity(CategoryListActivity.class, new Intent()
                .putExtra("type", "series").putExtra("action", "get_series_categories")).setup().get();
        // Only one series category comes before the unnamed one, so one row shows.
        waitForRows(unnamed.findViewById(R.id.category_list), 1);
        // The earlier ShadowToast.reset() makes this the toast of this load only.
        assertEquals("Hatalı JSON yanıtı.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds ChannelListActivity for one category, waits for the expected number of rows, clicks
     * row 0 and returns the activity, so the caller can read the intent that click started.
     */
    private Activity streams(String type, String action, String categoryId, int rows) throws Exception {
        Activity a = Robolectric.buildActivity(ChannelListActivity.class, new Intent().putExtra("type", type)
                .putExtra("action", action).putExtra("category_id", categoryId)).setup().get();
        ListView list = a.findViewById(R.id.channel_list);
        waitForRows(list, rows);
        list.performItemClick(null, 0, 0);
        return a;
    }

    @Test
    public void streamsOpenTheirPlayerOrEpisodes() throws Exception {
        Activity live = streams("live", "get_live_streams", "1", 3);
        ((ListView) live.findViewById(R.id.channel_list)).performItemClick(null, 2, 2);
        Intent player = shadowOf(live).getNextStartedActivity();
        assertEquals(LivePlayerActivity.class.getName(), player.getComponent().getClassName());
        // Live addresses are built as url/live/user/pass/<stream id>.ts. The whole category is
        // passed so the player can switch channels, with pos as the clicked index.
        String host = panel.url() + "/live/demo/1234/";
        assertEquals(Arrays.asList(host + "101.ts", host + "102.ts", host + "103.ts"),
                player.getStringArrayListExtra("url_list"));
        assertEquals(2, player.getIntExtra("pos", -1));

        Activity movies = streams("vod", "get_vod_streams", "10", 2);
        // A movie is not played in the app: its address goes into a chooser for an outside player.
        assertEquals(panel.url() + "/movie/demo/1234/501.mkv", chosenUrl(shadowOf(movies).getNextStartedActivity()));

        Activity series = streams("series", "get_series", "20", 1);
        // A series row opens its episode list, keyed by series_id, instead of a player.
        Intent detail = shadowOf(series).getNextStartedActivity();
        assertEquals(SeriesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("701", detail.getStringExtra("series_id"));
    }

    @Test
    public void episodesListBothSeasonsAndPlayOutside() throws Exception {
        Activity detail = Robolectric.buildActivity(SeriesDetailActivity.class,
                new Intent().putExtra("series_id", "701")).setup().get();
        ListView list = detail.findViewById(R.id.channel_list);
        // The last episode has no id: the load stops after its title, and the rows read still show.
        waitForRows(list, 4);
        // Rows read "Sezon <season> | <title>". Row 2 opening season 2 means season 1 gave rows 0
        // and 1.
        assertEquals("Sezon 1 | Başlangıç", list.getAdapter().getItem(0));
        assertEquals("Sezon 2 | Dönüş", list.getAdapter().getItem(2));

        list.performItemClick(null, 2, 2);
        // The episode's address uses its own id under /series/, not the series id 701.
        assertEquals(panel.url() + "/series/demo/1234/9101.mp4", chosenUrl(shadowOf(detail).getNextStartedActivity()));

        // Without a series_id extra the episode screen finishes at once.
        assertTrue(Robolectric.buildActivity(SeriesDetailActivity.class).setup().get().isFinishing());
    }
}
