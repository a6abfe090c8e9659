/*
 * Shows the categories for the action and type passed in the intent extras and opens
 * ChannelListActivity for the chosen one. onCreate binds names to a ChannelAdapter and starts
 * FetchCategories straight away. The task builds the player_api.php request from the "G4Data"
 * preferences, and onPostExecute rebuilds the parallel names and ids lists from the returned JSON
 * array. A row's position indexes ids, so the two lists must grow together.
 */
package com.lanrono.g4xstream;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

public class CategoryListActivity extends AppCompatActivity {
    private ListView lv;
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> ids = new ArrayList<>();
    private ChannelAdapter adapter;
    private String action, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        lv = findViewById(R.id.category_list);

        // The action is sent as given; MainActivity passes "get_<type>_categories". A null action
        // is concatenated as the text "null".
        action = getIntent().getStringExtra("action");
        type = getIntent().getStringExtra("type");

        adapter = new ChannelAdapter(this, names);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToChannelList(position);
            }
        });
        new FetchCategories().execute();
    }

    public void goToChannelList(int position) {
        // Clicks past the end of ids are ignored.
        if (position >= ids.size()) return;
        Intent i = new Intent(this, ChannelListActivity.class);
        i.putExtra("category_id", ids.get(position));
        i.putExtra("type", type);

        // Filmler için vod, Diziler için series, Canlı TV için live akışını doğru tetikler
        if ("live".equals(type)) i.putExtra("action", "get_live_streams");
        else if ("vod".equals(type)) i.putExtra("action", "get_vod_streams");
        else if ("series".equals(type)) i.putExtra("action", "get_series");

        startActivity(i);
    }

    private class FetchCategories extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... v) {
            try {
                SharedPreferences prefs = getSharedPreferences("G4Data", MODE_PRIVATE);
                String url = prefs.getString("url", "");
                // An empty stored address becomes "/", which new URL rejects for lacking a
                // protocol; the task then returns null and the load toast appears.
                if (!url.endsWith("/")) url += "/";

                String aUrl = url + "player_api.php?username=" + prefs.getString("user", "") +
                              "&password=" + prefs.getString("pass", "") + "&action=" + action;

                HttpURLConnection c = (HttpURLConnection) new URL(aUrl).openConnection();
                c.setConnectTimeout(10000);
                // The connect timeout is 10 seconds, and an HTTP error status throws from
                // getInputStream; both end in null.
                BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()));
                StringBuilder s = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) s.append(line);
                r.close(); c.disconnect();
                return s.toString();
            } catch (Exception e) { return null; }
        }

        protected void onPostExecute(String r) {
            if (r == null || r.isEmpty()) {
                Toast.makeText(CategoryListActivity.this, "Kategoriler yüklenemedi", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONArray a = new JSONArray(r);
                // The lists are cleared only after the whole body parses as an array, so a
                // non-array response keeps the previous rows.
                names.clear(); ids.clear();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    // getString throws if a field is missing. Unlike CategoryActivity, that stops
                    // the load: the rows read so far are shown, with an error message.
                    ids.add(o.getString("category_id"));
                    // If category_name is missing but category_id is present, ids has already
                    // grown and ends one longer than names; rows come from names, so every shown
                    // position still maps to its own id.
                    names.add(o.getString("category_name"));
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                adapter.notifyDataSetChanged();
                Toast.makeText(CategoryListActivity.this, "Hatalı JSON yanıtı.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
