// Small working replacement of afinal's PreferencesCookieStore: cookies set by a host are kept in
// SharedPreferences and sent back to that host.
package net.tsz.afinal.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

public class PreferencesCookieStore {

    private final SharedPreferences prefs;

    public PreferencesCookieStore(Context context) {
        prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
    }

    public void save(String host, List<String> setCookieHeaders) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String header : setCookieHeaders) {
            for (HttpCookie cookie : HttpCookie.parse(header)) {
                String key = host + "|" + cookie.getName();
                if (cookie.hasExpired()) {
                    editor.remove(key);
                } else {
                    // Only the value is kept, keyed by host and name; afinal's store keeps each
                    // whole cookie serialized, with domain, path and expiry.
                    editor.putString(key, cookie.getValue());
                }
            }
        }
        editor.apply();
    }

    public String header(String host) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            if (e.getKey().startsWith(host + "|")) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(e.getKey().substring(host.length() + 1)).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }
}
