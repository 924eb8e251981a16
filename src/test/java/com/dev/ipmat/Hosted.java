package com.dev.ipmat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dev.ipmat.LogIn.LogInHandler;
import com.squareup.picasso.PicassoProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ApiServer;

/**
 * Runs the app under Robolectric against the server stand-in, doing only what the Android host
 * does: it creates the manifest's provider, opens the activities that the app starts, and waits
 * while the app's background work and main-thread messages run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Hosted {
    protected static ApiServer server;

    @Before
    public void startProcess() throws Exception {
        if (server == null) {
            server = new ApiServer();
            // Read once, when MainActivity's class loads, so every test shares this server.
            System.setProperty("ipmat.apiHost", server.baseUrl());
        }
        Robolectric.setupContentProvider(PicassoProvider.class, "com.dev.ipmat.com.squareup.picasso");
        LogInHandler.isLogin = false;
        LogInHandler.accountJsonObj = null;
    }

    /**
     * Lets time pass, for the main thread's messages and the delayed ones of other loopers, until
     * the condition holds; false after ten seconds.
     */
    protected static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    protected static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> activityClass) {
        return open(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    /** The intent of the next activity that the app starts, or null if it starts none in time. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Opens the next activity that the app starts, as the system does, and checks its class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> expected) {
        Intent intent = nextStarted();
        assertTrue("no activity was started", intent != null);
        assertTrue("started " + intent.getComponent().getClassName(),
                intent.getComponent().getClassName().equals(expected.getName()));
        return open(expected, intent);
    }

    /** The texts shown on the activity's screen, in view order. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Posts a form to the stand-in directly, for the data a test starts from; returns the body. */
    protected static String post(String url, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return conn.getResponseCode() == 200 ? new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "";
    }

    protected static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void member(String id, String pw) throws Exception {
        post(MainActivity.signUpAPI, "id=" + URLEncoder.encode(id, "UTF-8") + "&pw=" + URLEncoder.encode(pw, "UTF-8") + "&birthYear=2000");
    }

    /** Logs in through LoginActivity, as a member does, and returns the screen it opens. */
    protected static FoodBookListActivity logIn(String id, String pw) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.idInput, id);
        type(login, R.id.pwInput, pw);
        login.findViewById(R.id.login_button).performClick();
        return follow(FoodBookListActivity.class);
    }
}
