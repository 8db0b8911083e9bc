/*
 * checkUpdate fetches the server version through the app's shared GET request and compares it with
 * the installed versionName using isNewer. It then either opens the update dialog or writes the
 * current version into the optional TextView. Any failure while reading the reply, such as a
 * missing field or a non-numeric version part, is printed, and the check ends without telling the
 * user.
 */
package com.pridelio.agentchat.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.android.volley.Response;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.weidget.CommonDialog;

import org.json.JSONObject;

/**
 * 版本检查：服务器版本较新时弹出更新对话框，否则在给定的TextView上提示已是最新版本
 */
public class UpdateChecker {

    private Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void checkUpdate(final TextView versionView) {
        MyApplication.getInstance().sendGetRequest(context, ApiUrls.versionUrl, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    // The response is cast to String and must hold a data object with version and
                    // url; content may be absent, since optString then gives an empty string.
                    JSONObject data = new JSONObject((String) response).getJSONObject("data");
                    String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    if (isNewer(data.getString("version"), current)) {
                        showUpdateDialog(data.getString("version"), data.optString("content"), data.getString("url"));
                    } else if (versionView != null) {
                        versionView.setText("已是最新版本 " + current);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 按点分段逐段比较数字版本号 */
    public static boolean isNewer(String server, String current) {
        String[] a = server.split("\\.");
        String[] b = current.split("\\.");
        // Compares up to the longer length and counts missing parts as 0. For example, "1.10"
        // beats "1.9" because 10 > 9, while "1.2" and "1.2.0" are equal and return false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Integer.parseInt throws NumberFormatException on a part such as "2-beta"; the catch
            // in checkUpdate absorbs it.
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private void showUpdateDialog(String version, String content, final String url) {
        new CommonDialog.DialogBuilder(context)
                .setTitle("发现新版本 " + version)
                .setMessage(content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the url with ACTION_VIEW and leaves it to whichever installed app
                        // handles that url.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
