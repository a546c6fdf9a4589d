/*
 * Checks the app's fourth navigation tab and its profile screen under Robolectric against the test
 * server (SERVER, reached through the campus.server property). It covers the shown name, the
 * stored or sex-based default avatar, each entry's target screen, log out, name changes and a new
 * avatar by album or camera through the crop screen. meTab logs in and opens the tab before each
 * test reads its views. crop and write act as the outside screens by writing bytes into the URIs
 * the app hands them, and waitForUpload checks the result on the server. Tests that change the
 * server's user name or stored avatar put them back in finally blocks, so later tests see the
 * seeded data again.
 */
package com.melnorio.yunxiaozhi;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.*;

import com.melnorio.yunxiaozhi.activity.*;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract.*;
import com.melnorio.yunxiaozhi.sync.CourseSyncUtils;
import com.melnorio.yunxiaozhi.webview.ToolsWebView;
import com.soundcloud.android.crop.*;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import okhttp3.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The me tab (name, avatar, entries, log out) and the profile screen. */
public class MeTabTest extends CampusTestBase {

    /**
     * Every content URI that log out must empty; count(TABLES) adds up their rows.
     */
    static final Uri[] TABLES = {CourseEntry.CONTENT_COURSE_URI, TrainCourseEntry.CONTENT_COURSE_URI, UserEntry.CONTENT_COURSE_URI,
            UserInfoEntry.CONTENT_COURSE_URI, YCTEntry.CONTENT_YCT_URI, NewEntry.CONTENT_URI, ScoreEntry.CONTENT_URI, AttendanceEntry.CONTENT_URI};

    /**
     * Reads the whole stream and closes it; used for asset files.
     */
    static byte[] read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }

    /**
     * Gives null instead of throwing while the file does not exist yet, so a polled Arrays.equals
     * against real bytes stays false until the app has written it.
     */
    static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Puts (bytes) or deletes (null) a stored object on the stand-in, with a signature as the app gets one. */
    static void storage(String key, byte[] bytes) throws IOException {
        // Two requests: the first fetches a signature from getSignature.php, and the second sends
        // a PUT of the bytes, or a DELETE when bytes is null, to /cos/yunxiaozhi/<key> with that
        // signature as Authorization.
        OkHttpClient client = new OkHttpClient();
        String base = System.getProperty("campus.server");
        // The signature reply's whole body is used verbatim as the header value.
        String sign = client.newCall(new Request.Builder().url(base + "/yxz/api/getSignature.php")
                .post(new FormBody.Builder().add("singe", "2").add("fileid", "").build()).build()).execute().body().string();
        Request.Builder request = new Request.Builder().url(base + "/cos/yunxiaozhi/" + key).header("Authorization", sign);
        // The reply is closed without its status being checked.
        client.newCall(bytes == null ? request.delete().build() : request.put(RequestBody.create(null, bytes)).build()).execute().close();
    }

    /**
     * True only for a BitmapDrawable that holds a bitmap; any other drawable, or none, counts as
     * not shown.
     */
    static boolean shows(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
    }

    /**
     * Tab index 3 is the me tab; waiting for infoFragment to be visible makes its getView() usable
     * by callers.
     */
    static MainActivity meTab(String id, String password) {
        MainActivity main = startMain(id, password);
        main.navigation.selectTab(3);
        waitFor("me tab shown", () -> main.infoFragment.isVisible());
        return main;
    }

    @Test
    public void meTabShowsNameAndStoredAvatarAndOpensEntries() throws Exception {
        MainActivity main = meTab("13800000001", "campus01");
        View me = main.infoFragment.getView();
        // The stored key is "user_imgs/<stu_id>.jpg"; substring(10) drops the 10-character
        // "user_imgs/" prefix, so "user_imgs/123.jpg" is cached as "123.jpg".
        String key = "user_imgs/" + user("13800000001").getJSONObject("info").getString("stu_id") + ".jpg";
        File cached = new File(main.getExternalCacheDir(), key.substring(10));
        ImageView avatar = me.findViewById(R.id.imageAvatar);
        // Passes once the cached file holds exactly the server's bytes and the avatar view shows a
        // bitmap.
        waitFor("stored avatar downloaded and shown", () -> Arrays.equals(SERVER.file(key), read(cached)) && shows(avatar));
        assertEquals(user("13800000001").getString("user_name"), ((TextView) me.findViewById(R.id.textName)).getText().toString());

        // entries and screens pair by index; each click must start the matching activity, which
        // nextStarted takes off the started queue.
        int[] entries = {R.id.FeedBack, R.id.AboutUs, R.id.Setting, R.id.info_base};
        Class<?>[] screens = {ToolsWebView.class, AboutActivity.class, SettingActivity.class, InfoActivity.class};
        for (int i = 0; i < entries.length; i++) {
            me.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void meTabWritesDefaultAvatarBySexAndLogOutClearsEverything() throws Exception {
        MainActivity main = meTab("13800000002", "campus02");
        View me = main.infoFragment.getView();
        JSONObject info = user("13800000002").getJSONObject("info");
        // With no stored avatar, the expected file is the asset boy.png when stu_sex is "男" and
        // girl.png otherwise.
        byte[] fallback = read(main.getAssets().open("男".equals(info.getString("stu_sex")) ? "boy.png" : "girl.png"));
        File cached = new File(main.getExternalCacheDir(), info.getString("stu_id") + ".jpg");
        waitFor("default avatar written and shown", () -> Arrays.equals(fallback, read(cached)) && shows(me.findViewById(R.id.imageAvatar)));

        // Rows must exist before log out so that the zero count afterwards proves they were
        // deleted.
        assertTrue(count(TABLES) > 0);
        me.findViewById(R.id.log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the confirmed log out to finish the main screen; the checks below need that
        // state.
        waitFor("log out", main::isFinishing);
        assertEquals(0, count(TABLES));
        assertTrue(main.getSharedPreferences("MyPre", 0).getAll().isEmpty());
        assertFalse(CourseSyncUtils.sInitialized);
        assertFalse(cached.exists());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The network changes before the finishing screen is gone: the home tab's refresh starts
        // from the department it read, not from its reset loader's closed rows.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void meTabOpensWithoutUserRow() throws Exception {
        // An account the server no longer knows: the first sync stores no user row.
        MainActivity main = meTab("13670050097", "gone97");
        // A login whose first sync stores no user row still opens the tab, with an empty name.
        assertEquals(0, count(UserEntry.CONTENT_COURSE_URI));
        assertEquals("", ((TextView) main.infoFragment.getView().findViewById(R.id.textName)).getText().toString());
    }

    /**
     * Queries each URI with no projection or filter and adds up the cursor counts; each cursor is
     * closed before the next query.
     */
    static int count(Uri... uris) {
        int rows = 0;
        for (Uri uri : uris) {
            try (Cursor c = context().getContentResolver().query(uri, null, null, null, null)) {
                rows += c.getCount();
            }
        }
        return rows;
    }

    @Test
    public void profileShowsInfoChangesNameAndUploadsNewAvatar() throws Exception {
        String id = "13800000002", name = user(id).getString("user_name");
        JSONObject info = user(id).getJSONObject("info");
        String key = "user_imgs/" + info.getString("stu_id") + ".jpg";
        MainActivity main = meTab(id, "campus02");
        // The profile is opened only after the default avatar file exists.
        waitFor("default avatar", () -> new File(main.getExternalCacheDir(), key.substring(10)).exists());
        main.infoFragment.getView().findViewById(R.id.info_base).performClick();
        // Built from the intent the me tab started, so the profile gets the same extras the app
        // passes.
        InfoActivity profile = Robolectric.buildActivity(InfoActivity.class, nextStarted(main)).setup().get();
        try {
            TextView nameView = profile.findViewById(R.id.content_name);
            waitFor("profile loaded", () -> name.equals(nameView.getText().toString()));
            // fields and keys pair by index: each view must show the seeded info value of the same
            // key.
            int[] fields = {R.id.content_stu_name, R.id.content_stu_sex, R.id.content_stu_birth, R.id.content_stu_department,
                    R.id.content_stu_major, R.id.content_stu_class, R.id.content_stu_teacher};
            String[] keys = {"stu_name", "stu_sex", "stu_birth", "stu_department", "stu_major", "stu_class", "stu_teacher"};
            for (int i = 0; i < fields.length; i++) {
                assertEquals(info.getString(keys[i]), ((TextView) profile.findViewById(fields[i])).getText().toString());
            }

            // change name: accepted (1004) and refused (the server takes 1 to 16 characters)
            String newName = "新名字" + id.substring(9);
            // The name gets the id's last two digits, substring(9) of "13800000002" being "02", so
            // it differs per account.
            changeName(profile, newName);
            waitFor("name changed", () -> newName.equals(nameView.getText().toString()));
            // Both the server record and the local user row must hold the new name.
            assertEquals(newName, user(id).getString("user_name"));
            try (Cursor c = profile.getContentResolver().query(UserEntry.CONTENT_COURSE_URI,
                    new String[]{"user_name"}, "user_id=?", new String[]{id}, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(newName, c.getString(0));
            }
            // a reply that is not JSON (a gateway's error page) changes nothing
            atPageServer(502, () -> "<html>502 Bad Gateway</html>", () -> {
                // The 502 page is not JSON; the test waits for the activity's "InfoActivity Code"
                // log to carry 502, and the name view keeps newName.
                changeName(profile, "网关");
                waitFor("error page read", () -> ShadowLog.getLogsForTag("InfoActivity Code").stream().anyMatch(l -> l.msg.contains("502")));
                return null;
            });
            // "名字" eight times plus "名" is 17 characters, one over the server's limit, so a toast
            // shows and the name stays.
            changeName(profile, "名字名字名字名字名字名字名字名字名");
            waitForToast("用户名称不合法");
            assertEquals(newName, nameView.getText().toString());

            // new avatar from the album, cropped, uploaded
            byte[] picked = read(profile.getAssets().open("boy.png"));
            // The picked image is written to a file whose file URI is returned as the picker's
            // result.
            File album = new File(profile.getCacheDir(), "album.png");
            Files.write(album.toPath(), picked);
            // Item 1 of the avatar dialog's list is the album and item 0 the camera.
            pickAvatar(profile, 1);
            ShadowActivity screens = shadowOf(profile);
            Intent picker = screens.peekNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            screens.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
            crop(profile, picked);
            waitForUpload(key, picked);
            assertTrue(shows(profile.findViewById(R.id.imageAvatar)));

            // and from the camera once the permission is granted
            shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
            byte[] photo = SERVER.file("course_bg/1.png");
            pickAvatar(profile, 0);
            Intent camera = screens.peekNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // Writes the photo into the EXTRA_OUTPUT URI the app gave, as a camera app would; the
            // result data is null.
            write(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), photo);
            screens.receiveResult(camera, Activity.RESULT_OK, null);
            crop(profile, photo);
            waitForUpload(key, photo);
        } finally {
            // The server store is locked while the seed name is put back; the uploaded avatar is
            // then deleted.
            synchronized (SERVER.store()) {
                user(id).put("user_name", name);
            }
            storage(key, null);
        }
    }

    @Test
    public void profileWithNoSavedAvatarFileTakesAndPicksOne() throws Exception {
        // no saved avatar file (the cache cleared): the camera and the crop still get the file's URI
        String id = "13800000002", key = "user_imgs/" + user(id).getJSONObject("info").getString("stu_id") + ".jpg";
        MainActivity main = meTab(id, "campus02");
        File saved = new File(main.getExternalCacheDir(), key.substring(10));
        waitFor("default avatar", saved::exists);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        File album = new File(main.getCacheDir(), "album.png");
        Files.write(album.toPath(), SERVER.file("course_bg/2.png"));
        try {
            // Round 0 uses the camera with course_bg/1.png, and round 1 the album with
            // course_bg/2.png, the file written above.
            for (int item = 0; item < 2; item++) { // camera, album
                byte[] picture = SERVER.file("course_bg/" + (item + 1) + ".png");
                // Fails if no saved avatar file exists at the start of a round.
                assertTrue(saved.delete());
                main.infoFragment.getView().findViewById(R.id.info_base).performClick();
                InfoActivity profile = Robolectric.buildActivity(InfoActivity.class, nextStarted(main)).setup().get();
                waitFor("profile loaded", () -> ((TextView) profile.findViewById(R.id.content_stu_class)).length() > 0);
                pickAvatar(profile, item);
                Intent asked = shadowOf(profile).peekNextStartedActivityForResult().intent;
                // Only the camera round writes bytes into the app's output URI; the album round
                // returns the album file instead.
                if (item == 0) write(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picture);
                shadowOf(profile).receiveResult(asked, Activity.RESULT_OK, item == 0 ? null : new Intent().setData(Uri.fromFile(album)));
                crop(profile, picture);
                waitForUpload(key, picture);
            }
        } finally {
            storage(key, null);
        }
    }

    /**
     * Opens the name dialog, types into its field and confirms with the positive button.
     */
    private static void changeName(InfoActivity profile, String newName) {
        tap(profile, R.id.set_name);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.edit_change_name)).setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The log reset leaves only this pick's upload lines for waitForUpload to find.
     */
    private static void pickAvatar(InfoActivity profile, int item) {
        ShadowLog.reset();
        tap(profile, R.id.set_avatar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** The crop screen writes its square into the output it was given and returns OK. */
    private static void crop(InfoActivity profile, byte[] cropped) throws IOException {
        // The next screen started for a result must be the crop screen; its output URI gets the
        // bytes, and OK is returned with the same URI as EXTRA_OUTPUT.
        Intent crop = shadowOf(profile).peekNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        write(Crop.getOutput(crop), cropped);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Crop.getOutput(crop)));
    }

    /**
     * Writes through the content resolver, so both file and content URIs work.
     */
    private static void write(Uri uri, byte[] bytes) throws IOException {
        try (OutputStream out = context().getContentResolver().openOutputStream(uri)) {
            out.write(bytes);
        }
    }

    /** Waits for both the upload and the delete started with it to end, then compares the stored bytes. */
    private static void waitForUpload(String key, byte[] bytes) {
        // The upload counts as ended on a TEST log containing "上传", and the delete on a TEST log
        // shaped like "200 : ok" or "-1 : fail". Only then are the stored bytes compared.
        waitFor("upload and delete done", () -> ShadowLog.getLogsForTag("TEST").stream().anyMatch(l -> l.msg.contains("上传"))
                && ShadowLog.getLogsForTag("TEST").stream().anyMatch(l -> l.msg.matches("-?\\d+ : .*")));
        assertArrayEquals(bytes, SERVER.file(key));
    }
}
