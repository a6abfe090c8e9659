package com.lanrono.g4xstream;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * Full-screen live TV player driven by a remote, playing one entry of url_list in a VideoView.
 * currentPos is the shared state: D-pad up and down move it with wrap-around, centre or Enter
 * opens a picker that sets it, and every change calls play(), which stops the current stream and
 * loads the new URI. Playback begins when the prepared listener fires. Left and right change the
 * music stream volume. urls and names are expected to have the same length, as ChannelListActivity
 * builds them.
 */
public class LivePlayerActivity extends AppCompatActivity {
    private VideoView vv;
    private ArrayList<String> urls, names;
    private int currentPos;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The VideoView is built in code and fills the whole window, with no layout file.
        vv = new VideoView(this);
        vv.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(vv);
        
        urls = getIntent().getStringArrayListExtra("url_list");
        names = getIntent().getStringArrayListExtra("name_list");
        // Without a "pos" extra, playback starts at the first channel.
        currentPos = getIntent().getIntExtra("pos", 0);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        
        setupListeners();
        play();
    }

    private void setupListeners() {
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // setVideoURI prepares asynchronously, so playback starts here once the stream is
                // ready.
                mp.start();
            }
        });

        vv.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(LivePlayerActivity.this, "Yayın hatası: " + names.get(currentPos), Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog.
                return true;
            }
        });
    }

    private void play() {
        // Empty or missing lists and out-of-range positions do nothing.
        if (urls == null || urls.isEmpty() || currentPos < 0 || currentPos >= urls.size()) return;
        try {
            // Stops the previous stream before loading the next, so only one is open at a time.
            vv.stopPlayback();
            vv.setVideoURI(Uri.parse(urls.get(currentPos)));
            Toast.makeText(this, "Kanal: " + names.get(currentPos), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showChannels() {
        if (names == null) return;
        new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog)
                .setTitle("Kanal Seçin")
                .setItems(names.toArray(new String[0]), (d, which) -> {
                    // which is the index of the tapped name, and play() checks it against urls.
                    currentPos = which;
                    play();
                }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vv != null) {
            vv.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vv != null) {
            vv.stopPlayback();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // Wraps around: with 5 channels, up from position 0 goes to 4.
                currentPos = (currentPos <= 0) ? urls.size() - 1 : currentPos - 1;
                play();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down from the last position, 4 of 5, wraps to 0.
                currentPos = (currentPos >= urls.size() - 1) ? 0 : currentPos + 1;
                play();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                showChannels();    
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // FLAG_SHOW_UI shows the system volume bar while adjusting.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
        }
        // Other keys, such as Back, get their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
