/*
 * Runs a minimal HTTP server on a background thread inside a sticky service, serving a form to
 * view and change the url, user and pass stored in "G4Data". Connections are handled one at a time
 * on the accept thread. When the first request line carries url, user and pass, the values are
 * stored and announced with a "G4_DATA_RECEIVED" broadcast. The form is then returned with the
 * current values, and onDestroy ends the loop and closes the socket.
 */
package com.lanrono.g4xstream;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

public class WebPanelService extends Service {
    static final int PORT = 8080;
    /**
     * Loop flag cleared by onDestroy; closing the socket is what releases a pending accept.
     */
    private boolean isRunning = true;
    private ServerSocket serverSocket;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A listener is only started when no socket exists yet, so repeated start commands reuse
        // the running one.
        if (serverSocket == null) {
            startServer();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which opens the
        // listener again.
        return START_STICKY;
    }

    private void startServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serverSocket = new ServerSocket(PORT);
                    while (isRunning) {
                        // Each connection is fully handled before the next accept, so requests are
                        // served strictly in turn.
                        handleRequest(serverSocket.accept());
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }
        }).start();
    }

    private void handleRequest(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line = in.readLine();
            // Only the request line is read and headers are ignored; an empty or non-GET line gets
            // no reply and the socket is just closed.
            if (line != null && line.contains("GET")) {
                // This decoded copy serves only the url= test.
                String decodedLine = URLDecoder.decode(line, "UTF-8");
                // The raw line is parsed: Uri decodes each value, so an escaped " ", "&" or "%" stays in it.
                if (decodedLine.contains("url=")) saveDataFromUrl(line);
                // Because commit is synchronous, the form built here already shows values saved by
                // this same request.
                SharedPreferences pref = getSharedPreferences("G4Data", MODE_PRIVATE);
                String savedUrl = escapeHtml(pref.getString("url", ""));
                String savedUser = escapeHtml(pref.getString("user", ""));
                String savedPass = escapeHtml(pref.getString("pass", ""));
                String body = "<html><head><meta charset='UTF-8'></head><body style='background:#121212; color:white; text-align:center; font-family:sans-serif; padding-top:50px;'><h1>G4XStream Web Control</h1><p style='color:#4CAF50;'>Uygulama Ba\u011flant\u0131s\u0131 Aktif</p>" +
                              "<form action='/' method='get' style='display:inline-block; text-align:left; background:#1e1e1e; padding:30px; border-radius:15px; border:1px solid #333;'>" +
                              "Panel URL (http://...):<br><input type='text' name='url' value='"+savedUrl+"' style='width:300px; padding:8px; margin:10px 0; border-radius:5px;'><br>" +
                              "Kullan\u0131c\u0131 Ad\u0131:<br><input type='text' name='user' value='"+savedUser+"' style='width:300px; padding:8px; margin:10px 0; border-radius:5px;'><br>" +
                              "\u015eifre:<br><input type='text' name='pass' value='"+savedPass+"' style='width:300px; padding:8px; margin:10px 0; border-radius:5px;'><br><br>" +
                              "<input type='submit' value='B\u0130LG\u0130LER\u0130 G\u00dcNCELLE VE G\u0130R\u0130\u015e YAP' style='width:100%; padding:12px; background:#FF4081; color:white; border:none; border-radius:5px; cursor:pointer; font-weight:bold;'>" +
                              "</form></body></html>";
                // Content-Length counts UTF-8 bytes, not characters, because the non-ASCII letters
                // in the page take two bytes each.
                String response = "HTTP/1.1 200 OK\r\n" + "Content-Type: text/html; charset=UTF-8\r\n" + "Content-Length: " + body.getBytes("UTF-8").length + "\r\n" + "Connection: close\r\n" + "\r\n" + body;
                OutputStream out = socket.getOutputStream();
                out.write(response.getBytes("UTF-8"));
                out.flush();
            }
        } catch (Exception e) { e.printStackTrace(); }
        finally { try { socket.close(); } catch (Exception e) {} }
    }

    // Escapes stored values before they are placed inside HTML attributes
    private static String escapeHtml(String s) {
        // The ampersand goes first so later entities are not escaped twice; for example, < becomes
        // &lt;, not &amp;lt;.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;").replace("\"", "&quot;");
    }

    private void saveDataFromUrl(String line) {
        try {
            // For "GET /?url=a&user=b&pass=c HTTP/1.1", the second token is
            // "/?url=a&user=b&pass=c".
            String path = line.split(" ")[1];
            // A scheme and host are prefixed only so Uri can parse the query part.
            Uri uri = Uri.parse("http://localhost" + path);
            String u = uri.getQueryParameter("url"), us = uri.getQueryParameter("user"), ps = uri.getQueryParameter("pass");
            // All three parameters must be present; a partial query stores nothing and sends no
            // broadcast.
            if (u != null && us != null && ps != null) {
                // commit writes synchronously, so receivers of the broadcast already read the new
                // values.
                getSharedPreferences("G4Data", MODE_PRIVATE).edit().putString("url", u).putString("user", us).putString("pass", ps).commit();
                sendBroadcast(new Intent("G4_DATA_RECEIVED"));
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override public IBinder onBind(Intent i) { return null; }
    /**
     * Clearing the flag and closing the socket makes the blocked accept throw, which ends the
     * server thread.
     */
    @Override public void onDestroy() { super.onDestroy(); isRunning = false; try { if(serverSocket != null) serverSocket.close(); } catch(Exception e){} }
}
