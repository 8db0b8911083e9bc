/*
 * Performs the phone login as a blocking HttpURLConnection POST, so it must run off the main
 * thread. ParamsEncoder turns the BeanLogin fields into a form body, and the reply is read whole
 * as UTF-8. On a true status the session values are written to UserPrefs. Results go back through
 * the three caller-supplied StringBuilders, which are appended to and never cleared.
 */
package com.pridelio.agentchat.app;

import android.net.Uri;

import com.pridelio.agentchat.request.bean.BeanLogin;
import com.pridelio.agentchat.tools.ParamsEncoder;
import com.pridelio.agentchat.tools.UserPrefs;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 同步HTTP请求，须在子线程调用
 */
public class HttpHelper {

    /**
     * 手机号登录：成功时保存token、IM账号与签名、经纪人id和身份，返回true；
     * log记过程，error记失败原因，response记返回体
     */
    public static boolean loginRequest(String phone, String password, StringBuilder log, StringBuilder error, StringBuilder response) {
        BeanLogin bean = new BeanLogin();
        bean.account = phone;
        bean.password = password;
        Uri.Builder body = new Uri.Builder();
        // Uri.Builder percent-encodes each key and value, and getEncodedQuery then joins them as
        // k=v&k2=v2 for the form body.
        for (Map.Entry<String, String> param : ParamsEncoder.encode(bean).entrySet()) {
            body.appendQueryParameter(param.getKey(), param.getValue());
        }
        try {
            // Logs the bean's own URL, while the connection below uses the backendUrl-rewritten
            // one.
            log.append("POST ").append(bean.getUrl());
            HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.backendUrl(bean.getUrl())).openConnection();
            // Allows 15 s to connect and 15 s per read, the same figure MyApplication uses for
            // Volley.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.build().getEncodedQuery().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the reply in 4 KB chunks until read stops returning data.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            response.append(bytes.toString("UTF-8"));
            JSONObject object = new JSONObject(response.toString());
            // A false status puts the server's info into error and stores nothing.
            if (!object.getBoolean("status")) {
                error.append(object.optString("info"));
                return false;
            }
            JSONObject data = object.getJSONObject("data");
            // UserSig is fetched before any save, so a reply without it stores nothing.
            JSONObject userSig = data.getJSONObject("UserSig");
            UserPrefs prefs = UserPrefs.getInstance(MyApplication.getInstance());
            prefs.saveToken(data.getString("token"));
            prefs.saveIdentifier(userSig.getString("TLS.identifier"));
            prefs.saveUserSign(userSig.getString("TLS.sig"));
            prefs.saveAgentId(data.getString("user_id"));
            prefs.saveIdentity(data.getString("identity"));
            return true;
        } catch (Exception e) {
            error.append(e.toString());
            return false;
        }
    }
}
