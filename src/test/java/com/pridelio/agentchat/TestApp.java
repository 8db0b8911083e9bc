/*
 * Shared test helpers built around one backend server per JVM, started on a free loopback port and
 * named to the app through the "agentchat.server" system property. Tests call server() or login()
 * first, so the backend and the activity manager's task list exist before any screen starts. On
 * top of that come ways to log in, make fresh accounts, wait for the app's network work, and tap,
 * type and read views. waitFor is the one waiting loop; answered, started and next build on it.
 * pickPhoto plays the gallery and crop apps, with the Gallery provider answering the media store
 * lookup.
 */
package com.pridelio.agentchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.pridelio.agentchat.app.HttpHelper;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.tools.UserPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;

/** Shared test set-up: the replacement backend on 127.0.0.1, pointed at by the app's setting. */
public class TestApp {

    /**
     * Started once and kept for the rest of the JVM, so accounts and table rows made by one test
     * stay visible to later tests.
     */
    private static BackendServer server;
    /**
     * Counts newUser calls so that phone numbers made within the same millisecond still differ.
     */
    private static int users;

    public static BackendServer server() {
        if (server == null) {
            // Port 0 lets the system pick a free port; the property is set only here, on the first
            // start.
            server = BackendServer.start(0);
            System.setProperty("agentchat.server", server.url());
        }
        // As a phone does, the activity manager reports the app's own task, with the main screen on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Set on every call, not only on the first start, because each Robolectric test gets a
        // fresh application and activity manager.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        return server;
    }

    /** Logs the account in through the app's own HttpHelper, as the registration screen does. */
    public static void login(String phone, String password) {
        server();
        // Collects the app's error text, which becomes the assertion message if the request
        // returns false; the output of the other two builders is not used.
        StringBuilder error = new StringBuilder();
        assertTrue(error.toString(), HttpHelper.loginRequest(phone, password, new StringBuilder(), error, new StringBuilder()));
        UserPrefs.getInstance(MyApplication.getInstance()).saveIsMobile(true);
    }

    /** Points the app at a loopback server that answers every request with an HTML page, not JSON; returns it, started. */
    public static HttpServer htmlServer() {
        try {
            // Binds to loopback on a free port with the default backlog.
            HttpServer html = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            html.createContext("/", exchange -> {
                byte[] page = "<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8);
                // Status 200 with an HTML body makes each request succeed at the HTTP level, so
                // only the app's reading of the body can fail.
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            });
            html.start();
            // From here on the property names this server; server() will not point it back while
            // the backend is already running. The caller owns the returned server and must stop
            // it.
            System.setProperty("agentchat.server", "http://" + html.getAddress().getHostString() + ":" + html.getAddress().getPort());
            return html;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String http(String pathAndQuery) {
        // Goes through server() so the backend runs before the first request; the path must start
        // with a slash and its query values are sent as given, unencoded.
        try (InputStream in = new URL(server().url() + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new account made over plain HTTP (captcha, SMS code, register), then logged in as the app does. */
    public static void newAccount(String phone, String password) {
        // One device id ties the captcha to the call that checks it. The steps must run in this
        // order, since each reads from the server a code that the previous call made.
        String device = "test-" + phone;
        http("/Linker/Common/getVerifyCode?device_id=" + device);
        // The captcha text and the SMS code are read straight from the backend, not from an image
        // or a message.
        http("/Linker/Broker/hacker666?mobile=" + phone + "&device_id=" + device + "&verify_code=" + server().captchaText(device));
        http("/Linker/Broker/register?mobile=" + phone + "&password=" + password + "&verify_code=" + server().smsCode(phone));
        login(phone, password);
        UserPrefs.getInstance(MyApplication.getInstance()).saveLoginPhone(phone);
    }

    /** A new account with an unused phone number, logged in; returns the phone. */
    public static String newUser() {
        // Worked example: at a millisecond value of 1234567890123 with users at 0, 12345678901230
        // mod 100000000 is 78901230, giving "13578901230"; the next call in the same millisecond
        // gives "13578901231". %08d pads to eight digits, so the number always has eleven.
        String phone = String.format("135%08d", (System.currentTimeMillis() * 10 + users++) % 100000000);
        newAccount(phone, "123456");
        return phone;
    }

    /** Waits until the app has the answers of all the requests it sent, so that none is left to reach a later screen. */
    public static void answered() {
        // Reads the app's private Volley queue and its set of unfinished requests by reflection,
        // so renaming either field breaks this helper at run time.
        RequestQueue queue = ReflectionHelpers.getField(MyApplication.getInstance(), "requestQueue");
        Set<?> open = ReflectionHelpers.getField(queue, "mCurrentRequests");
        waitFor(() -> {
            // The set is read under its own lock because requests finish and leave it on other
            // threads.
            synchronized (open) {
                return open.isEmpty();
            }
        });
    }

    /** Runs the main looper until the condition holds, as the phone would while waiting for the network. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all; when they run out, fail throws an AssertionError that ends the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Each round delivers what background threads posted to the main looper; the short
            // sleep gives those threads time to work before the next check.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Sets the text directly, with no key events; the view must be a TextView or the cast throws.
     */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Taps the view; returns the intent of the screen it started, or null. */
    public static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Takes the recorded start off the queue, so a second call sees only starts made after
        // this one.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps the view; returns the latest toast, where a form tells what is missing. */
    public static String submit(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // If this tap showed no toast, the text returned is that of an earlier toast, or null if
        // there was none.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view and picks the item of the list dialog it opens. */
    public static void choose(Activity screen, int id, int item) {
        screen.findViewById(id).performClick();
        // Uses the latest alert dialog, so the tap must be what opened it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Waits until the screen has started another one; returns its intent. */
    public static Intent started(Activity screen) {
        // Peeks while waiting so that the intent returned below is not used up by the wait.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The screen the other one started next, checked to be of the type, and started. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The returned screen has already been created, started and resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The home tab's top-right menu, opened; what the start of the main screen opened is cleared first. */
    public static PopupWindow homeMenu(MainActivity main) {
        // Empties the queue of screens the main screen started on its own, so later checks see
        // only what the menu starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The menu button sits in the fragment tagged "mainFragment"; the popup is read from the
        // application's record of the latest popup window.
        main.getSupportFragmentManager().findFragmentByTag("mainFragment").getView().findViewById(R.id.title_right).performClick();
        return shadowOf(main.getApplication()).getLatestPopupWindow();
    }

    /** The phone's gallery: its photo, whose file the media store names in the "_data" column. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by pickPhoto after the provider is created; a query before that throws a
         * NullPointerException.
         */
        private File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its uri, projection or selection, gets this one row with one
            // column.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {photo.getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Taps the view, and in the picker of the type that it opens picks a photo of the gallery; plays the crop app's
     * part where the picker asks for it, waits until the picker closes and hands its result back where the screen
     * asked for one.
     */
    public static void pickPhoto(Activity screen, int id, Class<? extends Activity> type) {
        screen.findViewById(id).performClick();
        // The same start is recorded in both queues: the first gives the intent, the second its
        // request code.
        Intent open = shadowOf(screen).getNextStartedActivity();
        int requestCode = shadowOf(screen).getNextStartedActivityForResult().requestCode;
        assertEquals(type.getName(), open.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(type, open).setup().get();
        // The picker must show a visible view with exactly this text, or find returns null and the
        // click throws.
        find(picker.getWindow().getDecorView(), "从相册选择").performClick();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File file = new File(picker.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 640 by 480 JPEG at quality 90, so code that decodes the file finds an image.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Registered under the media store authority, so the picker's lookup of the image uri
        // lands in Gallery.query and gets this file's path.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY).get().photo = file;
        Uri photo = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        // Only peeked, because pickers that do not crop start nothing here; a start is taken off
        // the queue only when it is a crop request.
        Intent crop = shadowOf(picker).peekNextStartedActivity();
        if (crop != null && "com.android.camera.action.CROP".equals(crop.getAction())) {
            shadowOf(picker).getNextStartedActivity();
            // The crop must be asked for the file uri built from the "_data" path that Gallery
            // returned.
            assertEquals(Uri.fromFile(file), crop.getData());
            // The cropped image comes back as a 250 by 250 bitmap in the "data" extra.
            shadowOf(picker).receiveResult(crop, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        }
        // The picker finishes on its own once it has its image; waiting lets any work it does in
        // the background finish first.
        waitFor(picker::isFinishing);
        // A negative request code means the screen started the picker with plain startActivity, so
        // no result is handed back.
        if (requestCode >= 0) {
            shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
    }

    /** The first view under the root that shows the text, or null; views that are not VISIBLE are skipped. */
    public static View find(View root, String text) {
        // A view that is invisible or gone hides its whole subtree, including matching children.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        // Depth first, with children in index order, so the first match in that order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every text the screen shows, in view order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Example: an empty field with the hint "Phone" adds "[Phone]" and a newline; an empty
     * TextView with no hint adds nothing.
     */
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
