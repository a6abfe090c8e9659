/*
 * Hands the "url" extra to an external video player through a chooser, adds a "subs" extra that
 * points to an .srt file with the same name, and finishes at once.
 */
package com.lanrono.g4xstream;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class MoviePlayerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        String movieUrl = getIntent().getStringExtra("url");
        // With no URL there is nothing to play, so the screen closes.
        if (movieUrl == null || movieUrl.isEmpty()) { finish(); return; }

        try {
            Uri videoUri = Uri.parse(movieUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(videoUri, "video/*");

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Videoyla aynı adlı .srt altyazı adresi
            String subUrl = movieUrl.substring(0, movieUrl.lastIndexOf(".")) + ".srt";
            intent.putExtra("subs", subUrl);

            startActivity(Intent.createChooser(intent, "Film Oynatıcı Seçin:"));
            // Finishing straight away means Back from the player does not return to this empty
            // screen.
            finish(); 
        } catch (Exception e) {
            Toast.makeText(this, "Film başlatılamadı!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
