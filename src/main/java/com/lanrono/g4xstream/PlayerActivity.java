/*
 * Plays one live or movie stream in a VideoView and maps remote-control keys to volume changes and
 * exit. onCreate reads the stream id and type from the launching intent, then calls playVideo.
 * playVideo uses a complete address passed as "url" if there is one, and otherwise builds it from
 * the host, user and password stored in "G4Data". Playback starts once the media is prepared, and
 * playback errors are reported with a toast.
 */
package com.lanrono.g4xstream;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;
import android.widget.VideoView;

public class PlayerActivity extends AppCompatActivity {
    private VideoView videoView;
    /**
     * Both come from intent extras; type selects the path segment and the file extension when the
     * address is built here.
     */
    private String streamId, type;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        
        videoView = findViewById(R.id.video_view);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        // Either extra may be absent; type is only read when no "url" extra is supplied.
        streamId = getIntent().getStringExtra("stream_id");
        type = getIntent().getStringExtra("type");
        
        playVideo(streamId);
    }

    private void playVideo(String id) {
        SharedPreferences p = getSharedPreferences("G4Data", MODE_PRIVATE);
        String host = p.getString("url", "");
        if (!host.endsWith("/")) host += "/";
        // LiveActivity hands over a ready stream address as "url".
        String url = getIntent().getStringExtra("url");
        // Example: type "live", id 42, user u, pass p gives host/live/u/p/42.ts, while any other
        // type gives host/movie/u/p/42.mp4.
        if (url == null) url = host + (type.equals("live") ? "live/" : "movie/") +
                     p.getString("user", "") + "/" + p.getString("pass", "") + "/" + id + (type.equals("live") ? ".ts" : ".mp4");
        
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts here because the player can only be started after preparation
                // finishes.
                mp.start();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(PlayerActivity.this, "Oynat\u0131lam\u0131yor. Harici oynat\u0131c\u0131 deneyin.", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left and right change the music-stream volume and show the system volume UI, up and down
        // only show a toast, back closes the player, and all other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                Toast.makeText(this, "Kanal De\u011fi\u015ftiriliyor (+)", Toast.LENGTH_SHORT).show();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                Toast.makeText(this, "Kanal De\u011fi\u015ftiriliyor (-)", Toast.LENGTH_SHORT).show();
                return true;
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
