/*
 * Lists the server's categories for one content type and opens the stream list for the chosen
 * category. onCreate maps the "type" extra (live, vod or series) to an API action, binds names to
 * a ChannelAdapter and starts FetchCategories; any other type shows a toast and closes the screen.
 * FetchCategories reads the server address and credentials from the "G4Data" preferences, calls
 * player_api.php off the main thread, then refills the names and ids lists from the JSON array on
 * the main thread. A click uses the row position to pick the id, so both lists must stay aligned
 * index by index.
 */
package com.lanrono.g4xstream;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends AppCompatActivity {
    private ListView lv;
    /**
     * names and ids are parallel lists: index i of each belongs to the same category, and names is
     * the list the adapter shows.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();
    private ChannelAdapter adapter;
    /**
     * action stays null when type is missing or is not one of the three known values; onCreate
     * checks for that before fetching.
     */
    private String action, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        lv = findViewById(R.id.category_list);
        // Lets rows and their children take focus so a remote's D-pad can move through the list.
        lv.setItemsCanFocus(true);
        lv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        type = getIntent().getStringExtra("type");

        // İşlem türüne göre action belirle
        if ("live".equals(type)) action = "get_live_categories";
        else if ("vod".equals(type)) action = "get_vod_categories";
        else if ("series".equals(type)) action = "get_series_categories";

        // The adapter keeps a reference to names, so later changes show only after
        // notifyDataSetChanged.
        adapter = new ChannelAdapter(this, names);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToChannelList(position);
            }
        });

        // For example, a type of "radio" leaves action null and closes the screen.
        if (action != null) {
            new FetchCategories().execute();
        } else {
            Toast.makeText(this, "Geçersiz Kategori Tipi!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void goToChannelList(int position) {
        // A position with no matching id, for example while the lists are being refilled, is
        // ignored.
        if (position >= ids.size()) return;

        Intent i = new Intent(this, ChannelListActivity.class);
        i.putExtra("category_id", ids.get(position));
        i.putExtra("type", type);

        // ChannelListActivity uses this action with category_id to request the streams; an unknown
        // type adds no action.
        if ("live".equals(type)) i.putExtra("action", "get_live_streams");
        else if ("vod".equals(type)) i.putExtra("action", "get_vod_streams");
        else if ("series".equals(type)) i.putExtra("action", "get_series");

        startActivity(i);
    }

    private class FetchCategories extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                SharedPreferences prefs = getSharedPreferences("G4Data", MODE_PRIVATE);
                String url = prefs.getString("url", "");
                // No stored server address: returning null leads to the "no data" toast.
                if (url.isEmpty()) return null;
                // Ensures exactly one slash before player_api.php, so an address ending in ":8080"
                // becomes ":8080/".
                if (!url.endsWith("/")) url += "/";

                String apiUrl = url + "player_api.php?username=" + prefs.getString("user", "")
                        + "&password=" + prefs.getString("pass", "") + "&action=" + action;

                // An HTTP error status makes getInputStream throw, and the catch below returns
                // null.
                HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl).openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0"); 

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) sb.append(line);
                reader.close(); conn.disconnect();
                return sb.toString();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // null covers both a missing address and any failure in doInBackground.
            if (result == null || result.isEmpty()) {
                Toast.makeText(CategoryActivity.this, "Veri gelmedi, bağlantıyı kontrol edin.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The response must be a top-level JSON array; an object body throws and shows the
                // JSON error toast.
                JSONArray array = new JSONArray(result);
                // The lists are cleared only after the array parses, so a non-array response keeps
                // the old rows.
                names.clear(); ids.clear();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // optString: alanlar eksikse çökmek yerine varsayılan değer gelir.
                    ids.add(obj.optString("category_id", ""));
                    names.add(obj.optString("category_name", "Bilinmeyen Kategori"));
                }
                adapter.notifyDataSetChanged();
				// Once data arrives, focus moves to the first row so remote navigation starts
				// there.
				if (!names.isEmpty()) {
    lv.setSelection(0); // İlk öğeyi seç
    lv.requestFocus();  // Odakla
}
            } catch (Exception e) {
                Toast.makeText(CategoryActivity.this, "Hatalı JSON yanıtı.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
