package com.melnorio.yunxiaozhi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.facebook.soloader.SoLoader;
import com.melnorio.yunxiaozhi.activity.MainActivity;
import com.melnorio.yunxiaozhi.sync.CourseSyncUtils;
import com.melnorio.yunxiaozhi.utilities.UserJsonUtils;
import com.melnorio.campusserver.CampusServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the campus server stand-in. The server runs in-process,
 * and campus.server points the app at it; when campus.server is given on the command line, the
 * app talks to that server instead (and SERVER is null).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CampusTestBase {
    protected static final CampusServer SERVER = startServer();

    private static CampusServer startServer() {
        if (System.getProperty("campus.server") != null) {
            return null;
        }
        try {
            CampusServer server = CampusServer.start(0, Paths.get("stubs/campus-seed.json"));
            System.setProperty("campus.server", "http://127.0.0.1:" + server.port());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void hostSetUp() throws Exception {
        // The host's part: Fresco's SoLoader has no native library dir under Robolectric.
        SoLoader.setInTestMode();
        // Each test is a new app process: statics that survive in the shared sandbox start over.
        CourseSyncUtils.sInitialized = false;
        UserJsonUtils.department = null;
        // FileProvider caches its roots, i.e. the previous test's temporary external cache dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * A seeded student who has just logged in: MyPre holds the account as the login screen stores
     * it, and the main screen is started and waited for until its first sync has shown the tabs.
     */
    protected static MainActivity startMain(String id, String password) {
        context().getSharedPreferences("MyPre", Context.MODE_PRIVATE).edit()
                .putString("UserAccount", id).putString("UserToken", password).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("first sync", () -> main.homeFragment != null && main.homeFragment.isAdded());
        return main;
    }

    /** Runs the steps with the app's servers at another address (say a closed port), then gives them back. */
    protected static <T> T atServer(String address, Callable<T> steps) throws Exception {
        String server = System.getProperty("campus.server");
        System.setProperty("campus.server", address);
        try {
            return steps.call();
        } finally {
            System.setProperty("campus.server", server);
        }
    }

    /** Runs the steps with the app's servers at one of the test's own, which answers each request with the status and the page given then. */
    protected static void atPageServer(int status, Supplier<String> page, Callable<?> steps) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = page.get().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            atServer("http://127.0.0.1:" + server.getAddress().getPort(), steps);
        } finally {
            server.stop(0);
        }
    }

    /** The server's record of a user (change it only while no request runs). */
    protected static JSONObject user(String id) throws Exception {
        synchronized (SERVER.store()) {
            return SERVER.store().getJSONObject("users").getJSONObject(id);
        }
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity the given one started last, as the next screen a user sees. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }
}
