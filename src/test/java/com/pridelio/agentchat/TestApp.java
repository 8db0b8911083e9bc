package com.pridelio.agentchat;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridelio.agentchat.app.HttpHelper;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.tools.UserPrefs;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Shared test set-up: the replacement backend on 127.0.0.1, pointed at by the app's setting. */
public class TestApp {

    private static BackendServer server;

    public static BackendServer server() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("agentchat.server", server.url());
        }
        return server;
    }

    /** Logs the account in through the app's own HttpHelper, as the registration screen does. */
    public static void login(String phone, String password) {
        server();
        StringBuilder error = new StringBuilder();
        assertTrue(error.toString(), HttpHelper.loginRequest(phone, password, new StringBuilder(), error, new StringBuilder()));
        UserPrefs.getInstance(MyApplication.getInstance()).saveIsMobile(true);
    }

    /** Runs the main looper until the condition holds, as the phone would while waiting for the network. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Every text the screen shows, in view order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                out.append(text).append('\n');
            } else if (hint != null) {
                out.append('[').append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
