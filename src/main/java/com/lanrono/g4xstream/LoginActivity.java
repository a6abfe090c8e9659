/*
 * Starts WebPanelService on every launch, then either goes straight to MainActivity when the
 * G4Data preferences have is_remembered set, or shows the login form filled from G4Data. The login
 * button and the "G4_DATA_RECEIVED" broadcast both lead to login(), which checks the three fields
 * and runs LoginTask. LoginTask calls player_api.php off the main thread and reads user_info.auth.
 * Only an auth of 1 saves url, user, pass, exp_date and is_remembered into G4Data and opens home.
 * G4Data is the state shared with the web panel, which writes the same keys.
 */
package com.lanrono.g4xstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

import org.json.JSONObject;

/**
 * The launcher screen. Starts the web panel, goes straight home with a remembered login, and
 * otherwise logs in with the typed values or with those the web panel saved.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * These stay null when onCreate takes the remembered path and returns early; onDestroy uses
     * etUrl to tell which path ran.
     */
    private EditText etUrl, etUser, etPass;

    // WebPanelService bilgileri kaydedince bu yayını gönderir
    private final BroadcastReceiver webPanelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fields are refilled first so that login() reads the values the web panel just
            // saved rather than what was on screen.
            fillFields();
            login();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the remembered check so the web panel runs on both paths; starting a
        // running service only delivers another start command.
        startService(new Intent(this, WebPanelService.class));

        // The default of false means a first run with empty G4Data always shows the form.
        if (getSharedPreferences("G4Data", MODE_PRIVATE).getBoolean("is_remembered", false)) {
            openHome();
            return;
        }

        setContentView(R.layout.activity_login);
        etUrl = findViewById(R.id.et_url);
        etUser = findViewById(R.id.et_user);
        etPass = findViewById(R.id.et_pass);
        // A key that was never saved shows as an empty field.
        fillFields();

        TextView tvStatus = findViewById(R.id.tv_web_panel_status);
        // The login test expects ":8080" here, so WebPanelService.PORT decides the shown address.
        tvStatus.setText("Web Panel: http://" + localAddress() + ":" + WebPanelService.PORT + " (aynı ağdaki telefondan açın)");

        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        // Registered only after the fields exist, because onReceive calls fillFields() on them.
        registerReceiver(webPanelReceiver, new IntentFilter("G4_DATA_RECEIVED"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only when the login screen was shown.
        if (etUrl != null) unregisterReceiver(webPanelReceiver);
    }

    private void fillFields() {
        SharedPreferences prefs = getSharedPreferences("G4Data", MODE_PRIVATE);
        etUrl.setText(prefs.getString("url", ""));
        etUser.setText(prefs.getString("user", ""));
        etPass.setText(prefs.getString("pass", ""));
    }

    private void login() {
        String url = etUrl.getText().toString().trim();
        String user = etUser.getText().toString().trim();
        String pass = etPass.getText().toString().trim();
        // The check runs on trimmed text, so a password of a single space counts as empty and
        // nothing is sent.
        if (url.isEmpty() || user.isEmpty() || pass.isEmpty()) {
            Toast.makeText(this, "Lütfen tüm alanları doldurun!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each login builds a new task, because an AsyncTask instance can be executed only once.
        new LoginTask(url, user, pass).execute();
    }

    private void openHome() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() takes the login screen off the back stack, so leaving home does not return
        // here.
        finish();
    }

    // The first IPv4 address that is not loopback: where a phone on the same network finds the panel.
    private static String localAddress() {
        try {
            for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(n.getInetAddresses())) {
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) return a.getHostAddress();
                }
            }
        } catch (Exception e) { }
        return "127.0.0.1";
    }

    private class LoginTask extends AsyncTask<Void, Void, String> {
        private final String url, user, pass;

        LoginTask(String url, String user, String pass) {
            this.url = url;
            this.user = user;
            this.pass = pass;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String apiUrl = (url.endsWith("/") ? url : url + "/")
                        + "player_api.php?username=" + user + "&password=" + pass;
                HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl).openConnection();
                // 10000 ms bounds connecting to the server.
                conn.setConnectTimeout(10000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) sb.append(line);
                reader.close(); conn.disconnect();
                return sb.toString();
            } catch (Exception e) {
                // Any failure gives null, including an HTTP error status, for which getInputStream
                // throws. onPostExecute reports null as a connection failure.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null || result.isEmpty()) {
                Toast.makeText(LoginActivity.this, "Sunucuya bağlanılamadı!", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // A body that is not JSON or has no user_info throws here and ends at the failure
                // toast below.
                JSONObject userInfo = new JSONObject(result).getJSONObject("user_info");
                // A missing auth reads as 0 and fails.
                if (userInfo.optInt("auth", 0) == 1) {
                    // commit() writes before openHome(), so MainActivity reads the saved values as
                    // soon as it is created. A missing exp_date is stored as "".
                    getSharedPreferences("G4Data", MODE_PRIVATE).edit()
                            .putString("url", url).putString("user", user).putString("pass", pass)
                            .putString("exp_date", userInfo.optString("exp_date", ""))
                            .putBoolean("is_remembered", true).commit();
                    openHome();
                    return;
                }
            } catch (Exception e) { }
            // Reached both when auth is not 1 and when the answer could not be parsed.
            Toast.makeText(LoginActivity.this, "Giriş başarısız! Bilgileri kontrol edin.", Toast.LENGTH_SHORT).show();
        }
    }
}
