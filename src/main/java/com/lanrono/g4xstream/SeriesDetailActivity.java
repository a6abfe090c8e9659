/*
 * Lists the episodes of one series and hands the chosen episode to an external video player.
 * onCreate needs a "series_id" extra. With it, FetchDetails requests get_series_info from
 * player_api.php in the background, then on the main thread flattens the "episodes" object into
 * three parallel lists. names fills the rows, and epIds and exts at the clicked index build the
 * series stream address.
 */
package com.lanrono.g4xstream;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesDetailActivity extends AppCompatActivity {
    private ListView lv;
    /**
     * Parallel lists in which index i of each describes the same episode; they are changed only in
     * onPostExecute.
     */
    private ArrayList<String> names = new ArrayList<>(), epIds = new ArrayList<>(), exts = new ArrayList<>();
    private String seriesId;
    private ChannelAdapter adapter;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_channel);
        lv = findViewById(R.id.channel_list);
        seriesId = getIntent().getStringExtra("series_id");

        // The adapter receives the names list that onPostExecute refills, and it is notified after
        // each refill rather than being replaced.
        adapter = new ChannelAdapter(this, names);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p, View v, int pos, long id) { 
                handleSelection(pos); 
            }
        });

        // Without a series id, no request is made and the activity closes after a toast.
        if(seriesId != null) new FetchDetails().execute();
        else { Toast.makeText(this, "Dizi bilgisi al\u0131namad\u0131!", Toast.LENGTH_SHORT).show(); finish(); }
    }

    public void handleSelection(int pos) {
        // Ignores rows that have no loaded episode id, such as a name added before its id failed
        // to parse.
        if(pos >= epIds.size()) return;
        SharedPreferences p = getSharedPreferences("G4Data", MODE_PRIVATE);
        String host = p.getString("url", "");
        if (!host.endsWith("/")) host += "/";
        String url = host + "series/" + p.getString("user", "") + "/" + p.getString("pass", "") + "/" + epIds.get(pos) + "." + exts.get(pos);
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse(url), "video/*");
            // FLAG_ACTIVITY_NO_HISTORY keeps the launched player out of the back stack once the
            // user leaves it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, "B\u00f6l\u00fcm\u00fc Oynat:"));
        } catch(Exception e) { Toast.makeText(this, "Oynat\u0131c\u0131 ba\u015flat\u0131lamad\u0131!", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Performs the request off the main thread and the parsing on it; any failure while fetching
     * returns null.
     */
    private class FetchDetails extends AsyncTask<Void, Void, String> {
        @Override protected String doInBackground(Void... v) {
            try {
                SharedPreferences p = getSharedPreferences("G4Data", MODE_PRIVATE);
                String host = p.getString("url", "");
                if (!host.endsWith("/")) host += "/";
                // Stored values are concatenated as they are, so they must already be valid inside
                // a query string.
                String api = host + "player_api.php?username=" + p.getString("user", "") + "&password=" + p.getString("pass", "") + "&action=get_series_info&series_id=" + seriesId;
                HttpURLConnection c = (HttpURLConnection) new URL(api).openConnection(); 
                // A connection not made within 10 seconds throws, and the task returns null.
                c.setConnectTimeout(10000);
                BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream())); 
                StringBuilder sb = new StringBuilder(); 
                String l; 
                while((l = r.readLine()) != null) sb.append(l); 
                r.close(); c.disconnect();
                return sb.toString();
            } catch(Exception e) { return null; }
        }
        @Override protected void onPostExecute(String res) {
            // On a null or empty result the current list is left unchanged and only a toast is
            // shown.
            if(res == null || res.isEmpty()) { Toast.makeText(SeriesDetailActivity.this, "B\u00f6l\u00fcmler y\u00fcklenemedi", Toast.LENGTH_SHORT).show(); return; }
            try {
                JSONObject obj = new JSONObject(res); 
                // Clearing before parsing keeps a reload from duplicating rows.
                names.clear(); epIds.clear(); exts.clear();
                if(obj.has("episodes")) {
                    JSONObject ep = obj.getJSONObject("episodes"); 
                    // Each key is a season label mapped to an array of episodes, and rows follow
                    // the order the key iterator gives.
                    Iterator<String> s = ep.keys();
                    while(s.hasNext()) {
                        String k = s.next(); 
                        JSONArray a = ep.getJSONArray(k);
                        for(int i=0; i<a.length(); i++) {
                            JSONObject e = a.getJSONObject(i);
                            // Falls back from title to name, then to a label with the 1-based
                            // position, so the third entry of a season gets 3.
                            String title = e.optString("title", e.optString("name", "B\u00f6l\u00fcm " + (i+1)));
                            names.add("Sezon " + k + " | " + title);
                            // The name is already added when id is read, so a missing id leaves
                            // names one entry longer than epIds and stops the loop via the catch.
                            epIds.add(e.getString("id"));
                            exts.add(e.optString("container_extension", "mp4"));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                lv.requestFocus();
            } catch(Exception e) { e.printStackTrace(); adapter.notifyDataSetChanged(); }
        }
    }
}
