/*
 * Forwards the "url" and "action" extras to PlayerActivity and closes itself without showing any
 * UI; a missing or empty url shows a toast and closes instead.
 */
package com.lanrono.g4xstream;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class LiveActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Parametreleri PlayerActivity'ye taşıyan köprü
        if (getIntent() != null) {
            String liveUrl = getIntent().getStringExtra("url");
            String liveAction = getIntent().getStringExtra("action");

            if (liveUrl != null && !liveUrl.isEmpty()) {
                Intent i = new Intent(this, PlayerActivity.class);
                i.putExtra("url", liveUrl);
                i.putExtra("action", liveAction);
                startActivity(i);
                // Finishing right after the start takes this relay out of the back stack, so Back
                // from the player skips it.
                finish();
            } else {
                Toast.makeText(this, "Hata: Yayın adresi boş!", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            finish();
        }
    }
}
