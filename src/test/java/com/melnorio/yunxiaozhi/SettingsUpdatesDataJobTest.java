package com.melnorio.yunxiaozhi;

import android.app.Activity;
import android.app.Application;
import com.melnorio.yunxiaozhi.receiver.InstallReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melnorio.yunxiaozhi.activity.AboutActivity;
import com.melnorio.yunxiaozhi.activity.SetBackgroundActivity;
import com.melnorio.yunxiaozhi.activity.SettingActivity;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract.CourseEntry;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract.UserEntry;
import com.soundcloud.android.crop.Crop;
import com.tencent.open.utils.HttpUtils;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static com.melnorio.yunxiaozhi.MeTabJobTest.read;
import static com.melnorio.yunxiaozhi.MeTabJobTest.storage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 to 20: backgrounds, about and updates, the data layer and the QQ request listener. */
public class SettingsUpdatesDataJobTest extends CampusTestBase {

    @Before
    public void freshProcess() throws Exception {
        new MeTabJobTest().freshProcess();
    }

    private static String background() {
        return context().getSharedPreferences("MyPre", 0).getString("background", null);
    }

    private static int pixel(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour of a solid seed picture, as the seed file describes it. */
    private static int seedColour(String key) throws Exception {
        return Color.parseColor(new JSONObject(new String(Files.readAllBytes(new File("stubs/campus-seed.json").toPath()), "UTF-8"))
                .getJSONObject("files").getString(key));
    }

    @Test
    public void backgroundsPresetsDownloadOnceAlbumCropAndPreview() throws Exception {
        ActivityController<SettingActivity> settingScreen = Robolectric.buildActivity(SettingActivity.class).setup();
        tap(settingScreen.get(), R.id.set_background);
        SetBackgroundActivity screen = Robolectric.buildActivity(SetBackgroundActivity.class, nextStarted(settingScreen.get())).setup().get();
        RecyclerView grid = screen.findViewById(R.id.local_image_recyclerView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View[] cells = new View[6];
        for (int i = 0; i < 6; i++) cells[i] = grid.findViewHolderForAdapterPosition(i).itemView;

        cells[0].performClick();
        assertEquals("0", background());
        assertEquals(View.VISIBLE, cells[0].findViewById(R.id.chose_view).getVisibility());

        File cached = new File(screen.getExternalCacheDir(), "2.png");
        cells[2].performClick();
        assertEquals(View.VISIBLE, cells[2].findViewById(R.id.progressBar_with_image).getVisibility());
        waitFor("preset 2 downloaded", () -> "2".equals(background()));
        assertArrayEquals(SERVER.file("course_bg/2.png"), read(cached));
        assertEquals(100, ((android.widget.ProgressBar) cells[2].findViewById(R.id.progressBar_with_image)).getProgress());
        assertEquals(View.GONE, cells[2].findViewById(R.id.progressBar_with_image).getVisibility());
        assertEquals(View.VISIBLE, cells[2].findViewById(R.id.chose_view).getVisibility());
        assertEquals(View.GONE, cells[0].findViewById(R.id.chose_view).getVisibility());
        settingScreen.pause().stop().start().resume();
        assertEquals(seedColour("course_bg/2.png"), pixel(settingScreen.get().findViewById(R.id.image_background)));

        // a cached preset is taken as it is, without a download
        cells[0].performClick();
        byte[] mine = "kept".getBytes();
        Files.write(cached.toPath(), mine);
        cells[2].performClick();
        assertEquals("2", background());
        assertEquals(View.GONE, cells[2].findViewById(R.id.progressBar_with_image).getVisibility());
        waitFor("a moment", () -> true);
        assertArrayEquals(mine, read(cached));

        // an album picture, cropped, becomes the local background
        File album = new File(screen.getCacheDir(), "album.png");
        Files.write(album.toPath(), SERVER.file("course_bg/5.png"));
        tap(screen, R.id.select_from_album);
        Intent picker = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        Intent crop = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(album), crop.getData());
        try (OutputStream out = screen.getContentResolver().openOutputStream(Crop.getOutput(crop))) {
            out.write(read(album));
        }
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("local", background());
        ImageView shown = screen.findViewById(R.id.image_background);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(seedColour("course_bg/5.png"), pixel(shown));
        for (View cell : cells) assertEquals(View.GONE, cell.findViewById(R.id.chose_view).getVisibility());
        settingScreen.pause().stop().start().resume();
        assertEquals(seedColour("course_bg/5.png"), pixel(settingScreen.get().findViewById(R.id.image_background)));
    }

    /** Taps "check" and, where the install permission is asked for, returns OK from its settings screen. */
    private static void check(AboutActivity about) {
        ShadowAlertDialog.reset();
        tap(about, R.id.check_update);
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        if (ask != null) {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("install permission screen", () -> shadowOf(about).peekNextStartedActivityForResult() != null);
            Intent settings = shadowOf(about).peekNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
            shadowOf(about).receiveResult(settings, Activity.RESULT_OK, null);
        }
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aboutShowsVersionChecksDownloadsInstallsAndReceiverCleansUp() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) about.findViewById(R.id.text_version)).getText().toString());

        String newer = "apk/yunxiaozhi-3.0.apk";
        byte[] apk = SERVER.file(newer);
        check(about);
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && about.getString(R.string.isUpdateTitle).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        File downloaded = new File(about.getExternalCacheDir(), newer.substring(4));
        Intent[] install = new Intent[1];
        waitFor("install intent", () -> (install[0] = nextStarted(about)) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertArrayEquals(apk, read(downloaded));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(apk, read(about.getContentResolver().openInputStream(install[0].getData())));

        // the package manager's PACKAGE_ADDED: the cached apk of the running version goes
        File running = new File(about.getExternalCacheDir(), "yunxiaozhi-" + version + ".apk");
        Files.write(running.toPath(), apk);
        // Robolectric's manifest filters carry only actions, so the package: intent is handed to the registered receiver
        InstallReceiver receiver = (InstallReceiver) shadowOf((Application) context()).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_ADDED)).get(0);
        receiver.onReceive(about, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + about.getPackageName())));
        assertFalse(running.exists());
        assertTrue(downloaded.exists());

        View root = about.getWindow().getDecorView();
        String current = "apk/yunxiaozhi-" + version + ".apk";
        try {
            storage(newer, null);
            storage(current, apk);
            check(about);
            waitFor("已是最新版本", () -> showsText(root, "已是最新版本"));
        } finally {
            storage(current, null);
            storage(newer, apk);
        }

        String server = System.getProperty("campus.server");
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("campus.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            check(about);
            waitFor("更新失败", () -> showsText(root, "更新失败"));
        } finally {
            System.setProperty("campus.server", server);
        }
    }

    @Test
    public void providerServesEveryTableThroughTheContract() throws Exception {
        ContentResolver resolver = context().getContentResolver();
        Uri[] tables = {CourseEntry.CONTENT_COURSE_URI, ClassScheduleContract.TrainCourseEntry.CONTENT_COURSE_URI,
                UserEntry.CONTENT_COURSE_URI, ClassScheduleContract.UserInfoEntry.CONTENT_COURSE_URI,
                ClassScheduleContract.YCTEntry.CONTENT_YCT_URI, ClassScheduleContract.NewEntry.CONTENT_URI,
                ClassScheduleContract.ScoreEntry.CONTENT_URI, ClassScheduleContract.AttendanceEntry.CONTENT_URI};  // yct_account is made by the card screen when first opened
        for (Uri table : tables) {
            String[] columns;
            try (Cursor c = resolver.query(table, null, null, null, null)) {
                columns = c.getColumnNames();
            }
            ContentValues[] rows = new ContentValues[3];
            for (int r = 0; r < rows.length; r++) {
                rows[r] = new ContentValues();
                for (int col = 1; col < columns.length; col++) rows[r].put(columns[col], "r" + r);
            }
            assertEquals(table.toString(), 3, resolver.bulkInsert(table, rows));
            try (Cursor c = resolver.query(table, null, columns[1] + "=?", new String[]{"r1"}, null)) {
                assertEquals(1, c.getCount());
            }
            assertEquals(1, resolver.delete(table, columns[1] + "=?", new String[]{"r0"}));
            if (table.equals(UserEntry.CONTENT_COURSE_URI)) {
                ContentValues name = new ContentValues();
                name.put(UserEntry.COLUMN_USER_NAME, "renamed");
                assertEquals(1, resolver.update(table, name, columns[1] + "=?", new String[]{"r2"}));
                try (Cursor c = resolver.query(table, new String[]{UserEntry.COLUMN_USER_NAME}, null, null, columns[1])) {
                    c.moveToLast();
                    assertEquals("renamed", c.getString(0));
                }
            }
            if (table.equals(CourseEntry.CONTENT_COURSE_URI)) {
                long id;
                try (Cursor c = resolver.query(table, null, CourseEntry.COLUMN_COURSE_NUM + "=?", new String[]{"r2"}, null)) {
                    c.moveToFirst();
                    id = c.getLong(c.getColumnIndex(CourseEntry.COLUMN_COURSE_ID));
                }
                try (Cursor c = resolver.query(CourseEntry.buildCourseUriWithId(id), null, null, null, null)) {
                    assertEquals(1, c.getCount());
                    c.moveToFirst();
                    assertEquals("r2", c.getString(c.getColumnIndex(CourseEntry.COLUMN_COURSE_NUM)));
                }
            }
            assertEquals(2, resolver.delete(table, null, null));
            try (Cursor c = resolver.query(table, null, null, null, null)) {
                assertEquals(0, c.getCount());
            }
        }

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
        Object[] arguments = {new JSONObject().put("ret", 0), new IOException("io"), new MalformedURLException("url"),
                new JSONException("json"), new ConnectTimeoutException("connect"), new SocketTimeoutException("socket"),
                new HttpUtils.NetworkUnavailableException("network"), new HttpUtils.HttpStatusException("status"), new Exception("other")};
        List<Consumer<Object>> callbacks = Arrays.asList(
                a -> listener.onComplete((JSONObject) a), a -> listener.onIOException((IOException) a),
                a -> listener.onMalformedURLException((MalformedURLException) a), a -> listener.onJSONException((JSONException) a),
                a -> listener.onConnectTimeoutException((ConnectTimeoutException) a), a -> listener.onSocketTimeoutException((SocketTimeoutException) a),
                a -> listener.onNetworkUnavailableException((HttpUtils.NetworkUnavailableException) a),
                a -> listener.onHttpStatusException((HttpUtils.HttpStatusException) a), a -> listener.onUnknowException((Exception) a));
        for (int i = 0; i < callbacks.size(); i++) {
            ShadowLog.reset();
            callbacks.get(i).accept(arguments[i]);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
            assertEquals(1, logs.size());
            assertEquals(android.util.Log.DEBUG, logs.get(0).type);
            assertEquals(arguments[i].toString(), logs.get(0).msg);
        }
    }
}
