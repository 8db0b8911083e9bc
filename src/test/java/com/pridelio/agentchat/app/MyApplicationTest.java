/*
 * Calls MyApplication's request methods directly against the test backend and records what they
 * deliver through one StatusListener. The body text lands in body, and a failure's status code
 * lands in failure. Each test polls with TestApp.waitFor because replies arrive after the call
 * returns. Further tests cover a 4006 reply sending the user to login, StatisticTracker records
 * reaching the server, and CrashHandler passing a crash on.
 */
package com.pridelio.agentchat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pridelio.agentchat.LoginActivity;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.request.bean.BeanLogin;
import com.pridelio.agentchat.request.bean.Beanbrokerinfo;
import com.pridelio.agentchat.tools.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/** The request layer of MyApplication and StatisticTracker against stubs/server, reached through the setting. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private BackendServer server;
    private MyApplication app;
    /**
     * One-element arrays let the anonymous listener write results that the test body then reads. A
     * null body and a zero status both mean nothing has arrived yet.
     */
    private final String[] body = new String[1];
    private final int[] failure = {0};

    @Before
    public void setUp() {
        server = TestApp.server();
        app = MyApplication.getInstance();
    }

    /**
     * onResponse keeps the body as a string, while onResult keeps only the status code and drops
     * the message.
     */
    private StatusListener listener() {
        return new StatusListener() {
            @Override
            public void onResponse(Object response) {
                body[0] = (String) response;
            }

            @Override
            public void onResult(int statusCode, String message) {
                failure[0] = statusCode;
            }
        };
    }

    @Test
    public void postBeanRequestPostsTheBeanFields() throws Exception {
        BeanLogin bean = new BeanLogin();
        bean.account = "13800000001";
        bean.password = "123456";
        // The bean's account and password are posted. The reply's data.UserSig identifier shows
        // that the server treated the fields as a login for that account.
        app.postBeanRequest(app, bean, listener());
        TestApp.waitFor(() -> body[0] != null);
        JSONObject data = new JSONObject(body[0]).getJSONObject("data");
        assertEquals("agent_1001", data.getJSONObject("UserSig").getString("TLS.identifier"));
    }

    @Test
    public void sendGetRequestDeliversTheBody() throws Exception {
        app.sendGetRequest(app, ApiUrls.versionUrl, listener());
        TestApp.waitFor(() -> body[0] != null);
        assertEquals("1.1.0", new JSONObject(body[0]).getJSONObject("data").getString("version"));
    }

    @Test
    public void failingRequestReachesOnResult() {
        // The path does not exist, so the request must fail with status -100 and deliver no body.
        app.sendGetRequest(app, "https://app.backend.example/Linker/No/such", listener());
        TestApp.waitFor(() -> failure[0] != 0);
        assertEquals(-100, failure[0]);
        assertEquals(null, body[0]);
    }

    @Test
    public void unknownTokenReturnsToLogin() {
        // A token the server never issued makes the profile request answer 4006. The application
        // must then start login from the screen passed in and remove the saved token, which is why
        // a screen is passed here instead of app.
        PreferenceUtils.saveString("TOKEN", "expired");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        app.postBeanRequest(screen, new Beanbrokerinfo(), listener());
        TestApp.waitFor(() -> body[0] != null);
        assertTrue(body[0].contains("4006"));
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, PreferenceUtils.getString("TOKEN"));
    }

    @Test
    public void statisticsReachTheServer() {
        // The second argument is stored as unitId. The first time value, 1000, comes back as the
        // string in fromUrlTime.
        StatisticTracker.trackClick("ZH_IO_P11003", "ZH_IO_C11010", 1000L, 2000L);
        TestApp.waitFor(() -> server.table("statistics").stream().anyMatch(r -> "ZH_IO_C11010".equals(r.get("unitId"))));
        // Reads the last row after the wait has found a match, since records from earlier tests
        // may come before it.
        Map<String, Object> record = server.table("statistics").get(server.table("statistics").size() - 1);
        assertEquals("click", record.get("action"));
        assertEquals("1000", record.get("fromUrlTime"));
    }

    /** Called directly, with a stand-in for the phone's default handler, which would end the process. */
    @Test
    public void crashIsHandedOnToTheDefaultHandler() {
        CrashHandler handler = CrashHandler.getInstance();
        Thread.UncaughtExceptionHandler saved = handler.defaultHandler;
        AtomicReference<Throwable> handed = new AtomicReference<>();
        // Replaces the handler's defaultHandler field with a lambda that records the throwable, so
        // the test process keeps running. The saved handler is put back in the finally block.
        handler.defaultHandler = (thread, e) -> handed.set(e);
        RuntimeException crash = new RuntimeException("crash");
        try {
            handler.uncaughtException(Thread.currentThread(), crash);
            TestApp.waitFor(() -> handed.get() == crash);
        } finally {
            handler.defaultHandler = saved;
        }
    }
}
