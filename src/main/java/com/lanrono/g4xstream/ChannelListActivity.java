/*
 * Lists the streams of one category and opens the selected item by type. FetchStreams queries
 * player_api.php with the "action" and "category_id" extras, and onPostExecute refills three
 * parallel lists: names, streamIds and extensions. handleSelection branches on type. A series
 * opens SeriesDetailActivity with its id. Live TV sends LivePlayerActivity the URLs and names of
 * all rows plus the position, so the player can switch channels. Any other type is treated as a
 * movie and sent to an external video player through a chooser. Host and credentials come from the
 * "G4Data" preferences, both for the request and for the playback URLs.
 */
package com.lanrono.g4xstream;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelListActivity extends AppCompatActivity {
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> streamIds = new ArrayList<>();
    /**
     * Holds each row's container_extension, used as the file suffix of the movie URL.
     */
    private ArrayList<String> extensions = new ArrayList<>(); // Filmlerin uzantısı için
    private ChannelAdapter adapter;
    /**
     * All three values are read once from the intent in onCreate.
     */
    private String action, categoryId, type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        ListView lv = findViewById(R.id.channel_list);

        action = getIntent().getStringExtra("action");
        categoryId = getIntent().getStringExtra("category_id");
        type = getIntent().getStringExtra("type");

        adapter = new ChannelAdapter(this, names);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener((parent, view, position, id) -> {
            handleSelection(position); // İşlem burada yapılacak
        });

        new FetchStreams().execute();
    }

    public void handleSelection(int position) {
        // A position with no stream id is ignored.
        if (position >= streamIds.size()) return;

        SharedPreferences prefs = getSharedPreferences("G4Data", MODE_PRIVATE);
        String sId = streamIds.get(position);
        String host = prefs.getString("url", "");
        // The trailing slash lets the path segments below join directly onto the host.
        if (!host.endsWith("/")) host += "/";

        String u = prefs.getString("user", "");
        String ps = prefs.getString("pass", "");

        // DİZİLER (İçeride derinleşme)
        if ("series".equals(type)) {
            Intent i = new Intent(this, SeriesDetailActivity.class);
            i.putExtra("series_id", sId); // Dizi ID'sini gönderiyoruz
            startActivity(i);
        }
        // CANLI TV (Kanal Atlama İçin)
        else if ("live".equals(type)) {
            Intent i = new Intent(this, LivePlayerActivity.class);
            // The URL list is built from every row in order, so url_list, name_list and pos refer
            // to the same indexes.
            i.putExtra("url_list", generateUrlList(host, u, ps));
            i.putExtra("name_list", names);
            i.putExtra("pos", position);
            startActivity(i);
        }
        // FİLMLER (Dış Oynatıcıya Gönder)
        else {
            // Uzantıyı alıyoruz (mp4 vb.)
            String ext = (position < extensions.size()) ? extensions.get(position) : "mp4";
            // For example, sId "42" with extension "mkv" gives host + "movie/" + user + "/" + pass
            // + "/42.mkv".
            String vUrl = host + "movie/" + u + "/" + ps + "/" + sId + "." + ext;

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // URL'yi video olarak işaretle ve izinleri ver
                intent.setDataAndType(Uri.parse(vUrl), "video/*");
                // Asks that the launched player not stay in the back stack once the user leaves
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // The chooser lets the user pick a video app; any exception while building or
                // starting it shows the player error toast.
                startActivity(Intent.createChooser(intent, "Filmi Oynat"));
            } catch (Exception e) {
                Toast.makeText(this, "Oynatıcı hatası!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private ArrayList<String> generateUrlList(String host, String user, String pass) {
        ArrayList<String> urls = new ArrayList<>();
        for (String id : streamIds) {
            // Live URLs follow host + "live/" + user + "/" + pass + "/" + id + ".ts", so id "7"
            // ends in "/7.ts".
            urls.add(host + "live/" + user + "/" + pass + "/" + id + ".ts");
        }
        return urls;
    }

    private class FetchStreams extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... v) {
            try {
                SharedPreferences prefs = getSharedPreferences("G4Data", MODE_PRIVATE);
                String url = prefs.getString("url", "");
                if (!url.endsWith("/")) url += "/";
                String aUrl = url + "player_api.php?username=" + prefs.getString("user", "") +
                              "&password=" + prefs.getString("pass", "") + "&action=" + action + "&category_id=" + categoryId;
                HttpURLConnection c = (HttpURLConnection) new URL(aUrl).openConnection();
                c.setConnectTimeout(10000);
                BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()));
                StringBuilder s = new StringBuilder(); String line;
                while ((line = r.readLine()) != null) s.append(line);
                r.close(); c.disconnect();
                return s.toString();
            } catch (Exception e) { return null; }
        }

        protected void onPostExecute(String r) {
            // An empty or failed response leaves the current list unchanged and shows a message.
            if (r == null || r.isEmpty()) {
                Toast.makeText(ChannelListActivity.this, "İçerikler yüklenemedi", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONArray a = new JSONArray(r);
                // All three lists are cleared together, only after the body has parsed as an
                // array.
                names.clear(); streamIds.clear(); extensions.clear();
                for (int i = 0; i < a.length(); i++) {
                    JSONObject o = a.getJSONObject(i);
                    // Series rows use series_id and the others use stream_id, each falling back to
                    // "id"; optString gives "" when both are absent.
                    String id = "series".equals(type) ? o.optString("series_id", o.optString("id")) 
                                                    : o.optString("stream_id", o.optString("id"));

                    // Rows without an id are left out of all three lists, which keeps their
                    // indexes aligned.
                    if (!id.isEmpty()) {
                        streamIds.add(id);
                        // The name falls back to "title", then to "İçerik".
                        names.add(o.optString("name", o.optString("title", "İçerik")));
                        // Uzantıyı da listeye alıyoruz
                        extensions.add(o.optString("container_extension", "mp4"));
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
