/*
 * Base class for the UI tests. Before each test, base is set to the server named by the kameng.url
 * system property, or a local Server is started and then stopped afterwards. Screens are built
 * with Robolectric. Waits run the main looper in a polling loop, so replies handed to it get
 * processed. Tests observe what a user sees through collect and the latest toast, act by tapping
 * texts, and check server state directly with post. post signs its requests the same way the app
 * does.
 */
package com.zenmetro.kameng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.kameng.model.ContactDetail;
import com.zenmetro.kameng.utils.UserInfoStore;
import com.zenmetro.kameng.utils.VerifyTool;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import kameng.server.Server;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens under Robolectric against the back-end replacement, started per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Null when an outside URL is used, which is how stopServer knows there is nothing to stop.
     */
    protected Server server;
    protected String base;

    @Before
    public void startServer() throws Exception {
        String url = System.getProperty("kameng.url");
        if (url != null && !url.isEmpty()) {
            base = url;
        } else {
            // Starting on port 0 and reading the address back from baseUrl keeps the tests off a
            // fixed port.
            server = Server.start(0);
            base = server.baseUrl();
        }
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Idles the main looper until the condition holds, as the screen waits for the network. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Each wait is capped at 15 seconds. When it runs out, the test fails with the description
        // passed as what.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling runs every task queued on the main looper, including callbacks posted from
            // other threads, before the condition is checked. The 10 ms sleep gives those threads
            // time to post.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Only the newest toast is compared. Tests therefore reset ShadowToast wherever an earlier
     * toast with the same text would otherwise satisfy the wait.
     */
    protected static void waitToast(String text) {
        waitUntil("toast " + text, () -> text.equals(toast()));
    }

    /** The texts a user sees on the activity's window. */
    protected static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Walks the tree depth-first in child order and writes one line per non-empty text. An empty
     * TextView gives its hint instead, so empty inputs show their prompt. An INVISIBLE or GONE
     * view is skipped together with all its children.
     */
    protected static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t == null || t.length() == 0) t = ((TextView) view).getHint();
            if (t != null && t.length() > 0) out.append(t).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /**
     * The whole window is re-read on every poll, so the text may appear anywhere on screen.
     */
    protected static void waitText(Activity activity, String text) {
        waitUntil("'" + text + "' on " + activity.getClass().getSimpleName(), () -> texts(activity).contains(text));
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the recorded intent, so a second next for the same start
        // finds nothing and fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in against the back end and saves the session as the login screen does. */
    protected String loginAs(String user, String password) throws Exception {
        // The sign is md5 of login name followed by password, e.g. md5 of test001abc123 for the
        // default test account.
        JSONObject reply = post("/app/UserLogin.app", "loginName", user, "passWord", password,
                "sign", VerifyTool.md5(user + password));
        ContactDetail detail = new ContactDetail();
        // The stored detail carries base as its URL, so the saved session names the same server
        // that issued the token.
        detail.setUrl(base);
        detail.setLoginName(user);
        detail.setPassword(password);
        detail.setUserMess(reply.getString("userMess"));
        UserInfoStore.saveUserInfo(RuntimeEnvironment.getApplication(), detail);
        return detail.getUserMess();
    }

    /** Taps the text: clicks the nearest view at or above it that listens for clicks. */
    protected static boolean tapText(View view, String text) {
        // On an exact text match, this climbs the parents until one has a click listener, because
        // rows often take clicks on a container rather than on the label. Otherwise the search
        // goes on through this view's children. It returns true only when a click was performed.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
                if (v.hasOnClickListeners()) return v.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tapText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Opens the main screen (logged in already) and taps the bottom tab with the given title. */
    protected static MainActivity mainTab(String title) {
        MainActivity main = start(MainActivity.class, null);
        // The tab title is the failure message, so a missing tab names itself.
        assertTrue(title, tapText(main.findViewById(R.id.mainTabLayout), title));
        return main;
    }

    /** The main screen's tab page of the given class, once the ViewPager stand-in has added it. */
    protected static <T extends Fragment> T page(MainActivity main, Class<T> cls) {
        // Returns the first fragment of that class in the fragment manager, or null while none has
        // been added.
        for (Fragment f : main.getFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    /** A field that a screen keeps, opened so that a test can point the screen at another address. */
    protected static Field field(Class<?> cls, String name) throws Exception {
        // getDeclaredField finds only fields declared on cls itself, not inherited ones.
        // setAccessible lets the test read and write private ones.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** An address where nothing listens: requests to it fail as when the network is down. */
    protected static final String DOWN = "http://127.0.0.1:1";

    /**
     * pairs alternate name and value. Values are URL-encoded as UTF-8 and names are sent as
     * written, so post(p, "a", "x y") sends a=x+y. An odd count throws on the missing value.
     */
    protected JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) body.append('&');
            body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // With output enabled, writing the body sends the request as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes next return the whole reply as one token. An empty or non-JSON
        // reply makes this throw.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }
}
