/*
 * Serves a small NanoHTTPD control page for viewing and changing the connection settings kept in
 * the "G4Data" shared preferences. Each request is handled on its own in serve. When the query
 * carries url, the url, user and pass values are trimmed, stored, and a fixed confirmation page is
 * returned. Otherwise the stored values are escaped and filled into a GET form that submits back
 * to this same handler.
 */
package com.lanrono.g4xstream;

import android.content.Context;
import android.content.SharedPreferences;

import fi.iki.elonen.NanoHTTPD;

import java.util.Map;

public class MyWebServer extends NanoHTTPD {
    /**
     * Used only to open the shared preferences on each request.
     */
    private Context context;

    public MyWebServer(Context context, int port) {
        // NanoHTTPD takes the port here, but it does not listen until start is called on the
        // instance.
        super(port);
        this.context = context;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> params = session.getParms();
        SharedPreferences pref = context.getSharedPreferences("G4Data", Context.MODE_PRIVATE);

        // The url parameter alone selects the save branch, yet user and pass are trimmed in the
        // same step, so the form must send all three fields.
        if (params.get("url") != null) {
            // apply() writes to disk in the background, while later reads in this process see the
            // new values at once.
            pref.edit()
                .putString("url", params.get("url").trim())
                .putString("user", params.get("user").trim())
                .putString("pass", params.get("pass").trim())
                .putBoolean("is_remembered", true)
                .apply();
            return newFixedLengthResponse("<html><body style='background:#121212; color:#FFB300; text-align:center; padding-top:50px; font-family:sans-serif;'><h2>BA\u015eARILI!</h2><p style='color:white;'>Cihaz g\u00fcncellendi. Listeleri yenilemek i\u00e7in sayfay\u0131 geri-ileri yap\u0131n.</p><a href='/' style='color:#00BCD4;'>Geri D\u00f6n</a></body></html>");
        }

        // An unset key gives an empty field, and escaping keeps each value inside its
        // single-quoted attribute.
        String currentUrl = escapeHtml(pref.getString("url", ""));
        String currentUser = escapeHtml(pref.getString("user", ""));
        String currentPass = escapeHtml(pref.getString("pass", ""));

        // The form has no action, so the browser resubmits to the current path with GET and the
        // request comes back to serve with url present.
        String html = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0'>" +
                      "<style>body{background:#121212; color:white; font-family:sans-serif; text-align:center; padding:20px;}" +
                      "input{width:100%; padding:15px; margin:10px 0; border-radius:5px; border:none; background:#333; color:white; font-size:16px;}" +
                      "input[type=submit]{background:#FFB300; color:black; font-weight:bold; margin-top:20px;}</style></head><body>" +
                      "<h2>G4 XStream Kontrol Paneli</h2>" +
                      "<form method='get'>Sunucu:<br><input type='text' name='url' value='" + currentUrl + "'>" +
                      "Kullan\u0131c\u0131:<br><input type='text' name='user' value='" + currentUser + "'>" +
                      "\u015eifre:<br><input type='text' name='pass' value='" + currentPass + "'>" +
                      "<input type='submit' value='BILGILERI GUNCELLE'></form></body></html>";

        return newFixedLengthResponse(html);
    }

    // Escapes stored values before they are placed inside HTML attributes
    private static String escapeHtml(String s) {
        // The ampersand is replaced first so the entities added afterwards are not escaped again;
        // for example, a'b becomes a&#39;b, not a&amp;#39;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;").replace("\"", "&quot;");
    }
}
