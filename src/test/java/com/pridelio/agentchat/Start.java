/*
 * Shows the app's first screen as a phone would: it starts the backend, launches the splash with
 * no intent, runs past its delay, then builds whichever screen the splash started and prints that
 * screen's class name and every visible text.
 */
package com.pridelio.agentchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (README): runs stubs/server, launches the launcher activity as the phone would, lets the splash
 * delay pass and prints the screen it reaches with its texts. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        TestApp.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Three seconds covers the splash delay, which the splash tests already pass with two.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Any target other than the login screen is taken to be the main screen.
        Class<? extends Activity> cls = next.getComponent().getClassName().equals(LoginActivity.class.getName())
                ? LoginActivity.class : MainActivity.class;
        Activity screen = Robolectric.buildActivity(cls, next).setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.print(TestApp.texts(screen));
    }
}
