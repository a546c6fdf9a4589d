/*
 * Robolectric tests that drive the settings, about, data and QQ-login code against the local
 * campus server held in SERVER. The background test reaches SetBackgroundActivity through the
 * intent SettingActivity started, then checks the "background" entry in the "MyPre" preferences,
 * the pictures cached in the external cache directory and the pixel SettingActivity shows after it
 * resumes. The about test runs the update check through the permission dialog, the MaterialDialog,
 * the download, the install intent and InstallReceiver. It also swaps server files and points at a
 * closed port to reach the "up to date" and failure paths. The provider test sends inserts,
 * queries, updates and deletes for each table through the ContentResolver, and the listener test
 * compares the log with each callback's argument.
 */
package com.melnorio.yunxiaozhi;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.melnorio.yunxiaozhi.activity.*;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract.*;
import com.melnorio.yunxiaozhi.receiver.InstallReceiver;
import com.melnorio.yunxiaozhi.utilities.ShowDialog;
import com.soundcloud.android.crop.Crop;
import com.tencent.open.utils.HttpUtils;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.*;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import static com.melnorio.yunxiaozhi.MeTabTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Backgrounds, about and updates, the data layer and the QQ request listener. */
public class SettingsUpdatesDataTest extends CampusTestBase {

    /**
     * The stored background choice, or null before any is made; the tests expect "0" or "2" for
     * presets and "local" for a cropped album picture.
     */
    static String background() {
        return context().getSharedPreferences("MyPre", 0).getString("background", null);
    }

    /**
     * Casts to BitmapDrawable, so it throws if the view shows any other drawable; the seed
     * pictures are solid, so the centre pixel stands for the whole image.
     */
    private static int pixel(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour of a solid seed picture. */
    private static int seedColour(String key) throws Exception {
        // The seed file's "files" object maps a server path to a colour string, which
        // Color.parseColor turns into the int that pixel() is compared with.
        return Color.parseColor(new JSONObject(new String(Files.readAllBytes(new File("stubs/campus-seed.json").toPath()), "UTF-8"))
                .getJSONObject("files").getString(key));
    }

    @Test
    public void backgroundsPresetsDownloadOnceAlbumCropAndPreview() throws Exception {
        ActivityController<SettingActivity> settingScreen = Robolectric.buildActivity(SettingActivity.class).setup();
        tap(settingScreen.get(), R.id.set_background);
        // Built from the intent SettingActivity itself started, so it gets whatever extras the
        // real navigation passes.
        SetBackgroundActivity screen = Robolectric.buildActivity(SetBackgroundActivity.class, nextStarted(settingScreen.get())).setup().get();
        RecyclerView grid = screen.findViewById(R.id.local_image_recyclerView);
        // The grid is measured and laid out by hand at 1080x1920 so that view holders for adapter
        // positions 0 to 5 are bound; without this findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View[] cells = new View[6];
        for (int i = 0; i < 6; i++) cells[i] = grid.findViewHolderForAdapterPosition(i).itemView;

        // Preset 0 needs no download: the preference and the check mark change at once, with no
        // wait.
        cells[0].performClick();
        assertEquals("0", background());
        assertEquals(View.VISIBLE, cells[0].findViewById(R.id.chose_view).getVisibility());

        // A downloaded preset is cached as "<number>.png" in the external cache, here "2.png".
        File cached = new File(screen.getExternalCacheDir(), "2.png");
        cells[2].performClick();
        // The progress bar is visible straight after the tap, so the download runs in the
        // background and the preference only changes when it ends.
        assertEquals(View.VISIBLE, cells[2].findViewById(R.id.progressBar_with_image).getVisibility());
        waitFor("preset 2 downloaded", () -> "2".equals(background()));
        assertArrayEquals(SERVER.file("course_bg/2.png"), read(cached));
        assertEquals(100, ((ProgressBar) cells[2].findViewById(R.id.progressBar_with_image)).getProgress());
        assertEquals(View.GONE, cells[2].findViewById(R.id.progressBar_with_image).getVisibility());
        assertEquals(View.VISIBLE, cells[2].findViewById(R.id.chose_view).getVisibility());
        assertEquals(View.GONE, cells[0].findViewById(R.id.chose_view).getVisibility());
        // The background is expected to be applied again when SettingActivity passes through
        // pause, stop, start and resume.
        settingScreen.pause().stop().start().resume();
        assertEquals(seedColour("course_bg/2.png"), pixel(settingScreen.get().findViewById(R.id.image_background)));

        // a cached preset is taken as it is, without a download
        cells[0].performClick();
        // The cached file is overwritten with bytes that are not a picture; a fresh download would
        // replace them with the server's bytes, so the equal bytes below prove none happened.
        byte[] mine = "kept".getBytes();
        Files.write(cached.toPath(), mine);
        cells[2].performClick();
        assertEquals("2", background());
        assertEquals(View.GONE, cells[2].findViewById(R.id.progressBar_with_image).getVisibility());
        assertArrayEquals(mine, read(cached));

        // an album picture, cropped, becomes the local background
        File album = new File(screen.getCacheDir(), "album.png");
        // Seed picture 5 is copied into the app cache to play the picture the user picks in the
        // album.
        Files.write(album.toPath(), SERVER.file("course_bg/5.png"));
        tap(screen, R.id.select_from_album);
        Intent picker = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Handing the picked uri back makes the screen start the crop for that same uri.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        Intent crop = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(album), crop.getData());
        // No crop screen runs, so the test writes the picked bytes to the output uri Crop put in
        // the intent, as a finished crop would.
        try (OutputStream out = screen.getContentResolver().openOutputStream(Crop.getOutput(crop))) {
            out.write(read(album));
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("local", background());
        ImageView shown = screen.findViewById(R.id.image_background);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(seedColour("course_bg/5.png"), pixel(shown));
        // Choosing a local picture clears the check mark on every preset cell.
        for (View cell : cells) assertEquals(View.GONE, cell.findViewById(R.id.chose_view).getVisibility());
        settingScreen.pause().stop().start().resume();
        assertEquals(seedColour("course_bg/5.png"), pixel(settingScreen.get().findViewById(R.id.image_background)));
    }

    /** Taps "check" and, where the install permission is asked for, returns OK from its settings screen. */
    private static void check(AboutActivity about) {
        // Reset so that getLatestAlertDialog returns only a dialog this check opened; null means
        // the install permission was not asked for.
        ShadowAlertDialog.reset();
        tap(about, R.id.check_update);
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null) {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The settings screen may be started after the button's click returns, hence the wait
            // before peeking at it.
            waitFor("install permission screen", () -> shadowOf(about).peekNextStartedActivityForResult() != null);
            Intent settings = shadowOf(about).peekNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
            shadowOf(about).receiveResult(settings, Activity.RESULT_OK, null);
        }
    }

    /**
     * Depth-first search of the view tree for a TextView showing exactly this text; a
     * non-ViewGroup ends the loop at once.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aboutShowsVersionChecksDownloadsInstallsAndReceiverCleansUp() throws Exception {
        ActivityController<AboutActivity> aboutScreen = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = aboutScreen.get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) about.findViewById(R.id.text_version)).getText().toString());

        // substring(4) drops "apk/", so the download is expected as "yunxiaozhi-3.0.apk" in the
        // external cache.
        String newer = "apk/yunxiaozhi-3.0.apk";
        byte[] apk = SERVER.file(newer);
        check(about);
        // Waits for a MaterialDialog whose title is the isUpdateTitle string, since other dialogs
        // may be shown first.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && about.getString(R.string.isUpdateTitle).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        File downloaded = new File(about.getExternalCacheDir(), newer.substring(4));
        // One-element array so the lambda can keep the intent it found.
        Intent[] install = new Intent[1];
        waitFor("install intent", () -> (install[0] = nextStarted(about)) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertArrayEquals(apk, read(downloaded));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The install intent's data uri must serve, through the content resolver, the same bytes
        // that were downloaded.
        assertArrayEquals(apk, read(about.getContentResolver().openInputStream(install[0].getData())));

        // a download that fails (no such package) is asked for once, not again and again
        Field thread = ShowDialog.class.getDeclaredField("thread");
        thread.setAccessible(true);
        Object done = thread.get(null);
        // The server has no 9.9 apk, so this download fails.
        ShowDialog.showProgress(about, System.getProperty("campus.server") + "/apk/yunxiaozhi-9.9.apk", "yunxiaozhi-9.9.apk");
        // Done once a different thread is stored and it is no longer alive, meaning the failure
        // ended the download without it being started again.
        waitFor("the failed download given up", () -> {
            try {
                return thread.get(null) != done && !((Thread) thread.get(null)).isAlive();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });

        // the package manager's PACKAGE_ADDED: the cached apk of the running version goes
        File running = new File(about.getExternalCacheDir(), "yunxiaozhi-" + version + ".apk");
        Files.write(running.toPath(), apk);
        // Robolectric's manifest filters carry only actions, so the package: intent is handed to the registered receiver
        InstallReceiver receiver = (InstallReceiver) shadowOf((Application) context()).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED)).get(0);
        receiver.onReceive(about, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + about.getPackageName())));
        // Only the running version's apk goes; the 3.0 download stays.
        assertFalse(running.exists());
        assertTrue(downloaded.exists());

        View root = about.getWindow().getDecorView();
        String current = "apk/yunxiaozhi-" + version + ".apk";
        try {
            // Inside the try the server offers the running version's apk in place of 3.0, so the
            // check reports the app as current; the finally puts back the 3.0 file for the steps
            // and tests that follow.
            storage(newer, null);
            storage(current, apk);
            check(about);
            waitFor("已是最新版本", () -> showsText(root, "已是最新版本"));
        } finally {
            storage(current, null);
            storage(newer, apk);
        }

        // Binding port 0 and closing the socket at once gives a local port nothing listens on, so
        // the check's request fails and "更新失败" is shown.
        String closedPort;
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = "http://127.0.0.1:" + closed.getLocalPort();
        }
        atServer(closedPort, () -> {
            check(about);
            waitFor("更新失败", () -> showsText(root, "更新失败"));
            return null;
        });

        // The user goes back while a check runs: its answer is dropped.
        ShadowLog.reset();
        // The activity is destroyed while the check runs; once the answer is logged, the sleep and
        // idle let any work it posted run, and the test passes if none of it throws.
        check(about);
        aboutScreen.pause().stop().destroy();
        waitFor("answer", () -> ShadowLog.getLogsForTag("checkVersion").stream().anyMatch(l -> l.msg.equals("showIsUpdate")));
        Thread.sleep(300);
        idle();
    }

    /** The column of the cursor's only row. */
    private static String first(Cursor cursor, String column) {
        // Closes the cursor after reading and requires exactly one row.
        try (Cursor c = cursor) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return c.getString(c.getColumnIndex(column));
        }
    }

    @Test
    public void providerServesEveryTableThroughTheContract() throws Exception {
        ContentResolver resolver = context().getContentResolver();
        // yct_account is left out: the card screen creates it when first opened
        for (Uri table : MeTabTest.TABLES) {
            String[] columns;
            // A null projection returns every column; the names are only needed to build rows, and
            // column 0 is skipped below.
            try (Cursor c = resolver.query(table, null, null, null, null)) {
                columns = c.getColumnNames();
            }
            ContentValues[] rows = new ContentValues[3];
            for (int r = 0; r < rows.length; r++) {
                rows[r] = new ContentValues();
                // Every column after the first gets the row's value: "r0", "r1" or "r2".
                for (int col = 1; col < columns.length; col++) rows[r].put(columns[col], "r" + r);
            }
            assertEquals(table.toString(), 3, resolver.bulkInsert(table, rows));
            assertEquals("r1", first(resolver.query(table, null, columns[1] + "=?", new String[]{"r1"}, null), columns[1]));
            // Deleting "r0" leaves two rows, which is why the final delete expects 2.
            assertEquals(1, resolver.delete(table, columns[1] + "=?", new String[]{"r0"}));
            // For the user table the "r2" row gets a new name and is found by it; its columns[2]
            // still reads "r2".
            if (table.equals(UserEntry.CONTENT_COURSE_URI)) {
                ContentValues name = new ContentValues();
                name.put(UserEntry.COLUMN_USER_NAME, "renamed");
                assertEquals(1, resolver.update(table, name, columns[1] + "=?", new String[]{"r2"}));
                assertEquals("r2", first(resolver.query(table, null, UserEntry.COLUMN_USER_NAME + "=?", new String[]{"renamed"}, null), columns[2]));
            }
            if (table.equals(CourseEntry.CONTENT_COURSE_URI)) {
                // The course ID of the "r2" row is read and then used in the by-ID uri, which must
                // return that same row.
                String id = first(resolver.query(table, null, columns[1] + "=?", new String[]{"r2"}, null), CourseEntry.COLUMN_COURSE_ID);
                assertEquals("r2", first(resolver.query(CourseEntry.buildCourseUriWithId(Long.parseLong(id)), null, null, null, null), columns[1]));
            }
            assertEquals(2, resolver.delete(table, null, null));
            assertEquals(0, MeTabTest.count(table));
        }

        // The local provider is called directly, so its exceptions reach the test without going
        // through the resolver.
        ContentProvider provider = resolver.acquireContentProviderClient(ClassScheduleContract.CONTENT_AUTHORITY).getLocalContentProvider();
        Uri unknown = ClassScheduleContract.BASE_CONTENT_URI.buildUpon().appendPath("unknown").build();
        Uri course5 = CourseEntry.buildCourseUriWithId(5);
        List<Runnable> refused = Arrays.asList(
                () -> provider.query(unknown, null, null, null, null),
                () -> provider.delete(unknown, null, null),
                () -> provider.delete(course5, null, null),
                () -> provider.update(CourseEntry.CONTENT_COURSE_URI, new ContentValues(), null, null),
                () -> provider.insert(CourseEntry.CONTENT_COURSE_URI, new ContentValues()),
                () -> provider.bulkInsert(unknown, new ContentValues[]{new ContentValues()}),
                () -> provider.getType(CourseEntry.CONTENT_COURSE_URI));
        // Each call must throw a RuntimeException; the index in the failure message tells which
        // did not.
        for (int i = 0; i < refused.size(); i++) {
            try {
                refused.get(i).run();
                fail("call " + i + " should throw");
            } catch (RuntimeException expected) {
                // thrown as the provider's code says
            }
        }
    }

    @Test
    public void qqListenerLogsEveryCallback() throws Exception {
        BaseApiListener listener = new BaseApiListener();
        // One argument per callback; the expected log line for each is "D " plus its toString.
        JSONObject response = new JSONObject().put("ret", 0);
        IOException io = new IOException("io");
        MalformedURLException url = new MalformedURLException("url");
        JSONException json = new JSONException("json");
        ConnectTimeoutException connect = new ConnectTimeoutException("connect");
        SocketTimeoutException socket = new SocketTimeoutException("socket");
        HttpUtils.NetworkUnavailableException network = new HttpUtils.NetworkUnavailableException("network");
        HttpUtils.HttpStatusException status = new HttpUtils.HttpStatusException("status");
        Exception other = new Exception("other");
        // Reset so that only the nine lines logged below are compared.
        ShadowLog.reset();
        listener.onComplete(response);
        listener.onIOException(io);
        listener.onMalformedURLException(url);
        listener.onJSONException(json);
        listener.onConnectTimeoutException(connect);
        listener.onSocketTimeoutException(socket);
        listener.onNetworkUnavailableException(network);
        listener.onHttpStatusException(status);
        listener.onUnknowException(other);
        List<String> lines = new ArrayList<>();
        for (Object argument : new Object[]{response, io, url, json, connect, socket, network, status, other}) lines.add("D " + argument);
        List<String> logged = new ArrayList<>();
        // Non-DEBUG lines are marked "? " so a wrong log level shows up as a mismatch.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logged.add((item.type == android.util.Log.DEBUG ? "D " : "? ") + item.msg);
        assertEquals(lines, logged);
    }
}
