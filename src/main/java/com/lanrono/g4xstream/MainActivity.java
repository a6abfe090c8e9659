/*
 * Home screen that shows the subscription end date and sends each of the three menu tiles (live,
 * movies, series) to a category screen. The "exp_date" preference is read as Unix seconds and
 * formatted in Turkish; a value that is not a number shows an unlimited or unknown status. Each
 * tile gets a click listener that passes its type to sayfayiAc, which opens CategoryActivity.
 */
package com.lanrono.g4xstream;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.activity_main);

        // TextView hem tarihte hem hata anında kullanılır
        TextView tvAccountInfo = findViewById(R.id.tv_account_info);

        // 'exp_date' bilgisini hafızadan alıyoruz
        SharedPreferences prefs = getSharedPreferences("G4Data", MODE_PRIVATE);
        String expTimestamp = prefs.getString("exp_date", "");

        // With no stored date, the text view keeps the text from the layout.
        if (expTimestamp != null && !expTimestamp.isEmpty()) {
            try {
                // Saniye cinsinden zaman damgasını milisaniyeye çeviriyoruz
                long timestamp = Long.parseLong(expTimestamp) * 1000L;
                Date expDate = new Date(timestamp);
                
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy", new Locale("tr"));
                tvAccountInfo.setText("Abonelik Bitiş Tarihi: " + sdf.format(expDate));
                
            } catch (Exception e) {
                tvAccountInfo.setText("Hesap Durumu: Sınırsız veya Bilinmiyor");
            }
        }

        // Butonlarını tanıt (XML'deki LinearLayout ID'leriyle eşleşmelidir)
        LinearLayout btnLive = findViewById(R.id.btn_live);
        LinearLayout btnMovies = findViewById(R.id.btn_movies);
        LinearLayout btnSeries = findViewById(R.id.btn_series);

        // Alt elemanların odak almasını engelleyen ve tıklamayı kuran yardımcı fonksiyon
        setupAction(btnLive, "live");
        setupAction(btnMovies, "vod");
        setupAction(btnSeries, "series");
    }

    private void setupAction(View v, String type) {
        if (v == null) return;
        // Blocking descendants keeps D-pad focus on the tile itself, so a remote's centre key
        // triggers the tile's click listener.
        if (v instanceof ViewGroup) {
            ((ViewGroup) v).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sayfayiAc(type);
            }
        });
    }

    /**
     * Opens CategoryActivity; only if that start throws does it fall back to CategoryListActivity
     * with an explicit action, and a second failure is swallowed.
     */
    private void sayfayiAc(String tip) {
        try {
            Intent i = new Intent(this, CategoryActivity.class);
            i.putExtra("type", tip);
            startActivity(i);
        } catch (Exception e) {
            try {
                Intent i2 = new Intent(this, CategoryListActivity.class);
                i2.putExtra("type", tip);
                // For example, tip "vod" gives "get_vod_categories".
                i2.putExtra("action", "get_" + tip + "_categories");
                startActivity(i2);
            } catch (Exception ex) { }
        }
    }
}
