/*
 * Main-screen tests that work out expected values from the seeded server store and compare them
 * with the content provider and the visible lists. Expected values include the teaching week from
 * schoolDate, the courses running today and the newest news titles. rows lays a RecyclerView out
 * at a fixed size so that its children exist, and titles and seedTitles turn the screen and the
 * store into lists that can be compared. One test adds a news item to the shared store and removes
 * it again in a finally block, so later tests see the original data.
 */
package com.melnorio.yunxiaozhi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.activity.AllNewActivity;
import com.melnorio.yunxiaozhi.activity.DetailActivity;
import com.melnorio.yunxiaozhi.activity.MainActivity;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract.*;
import com.melnorio.yunxiaozhi.databinding.ActivityDetailBinding;
import com.melnorio.yunxiaozhi.sync.CourseSyncUtils;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;
import com.melnorio.yunxiaozhi.webview.ToolsWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's first sync, the home tab, course detail and all news. */
public class MainScreenTest extends CampusTestBase {
    /**
     * Seeded account that each test here logs in as.
     */
    static final String ID = "13800000001";

    static int thisWeek() throws Exception {
        // Integer division by 7 plus one. For example, 13 days after the school start gives 13/7 +
        // 1 = 2, and day 0 gives week 1.
        return (int) (ChronoUnit.DAYS.between(LocalDate.parse(SERVER.store().getString("schoolDate")), LocalDate.now()) / 7 + 1);
    }

    /** Whether the seeded course runs in the week: its week list, then its odd/even rule (0 all, 1 odd, 2 even). */
    static boolean runs(JSONObject course, int week) throws Exception {
        // course_danshuang is 0, 1 or 2. With rule 1 and week 3, 1 % 2 == 3 % 2, so the course
        // runs. With week 4 it does not. Rule 0 always passes.
        int rule = Integer.parseInt(course.getString("course_danshuang"));
        return inWeeks(course.getString("course_weekly"), week) && (rule == 0 || rule % 2 == week % 2);
    }

    static boolean inWeeks(String weekly, int week) {
        boolean in = false;
        for (String part : weekly.split(",")) {
            String[] r = part.split("-");
            in |= week >= Integer.parseInt(r[0]) && week <= Integer.parseInt(r[r.length - 1]);
        }
        return in;
    }

    static int count(Uri uri, String selection) {
        // try-with-resources closes the cursor even if getCount throws.
        try (Cursor c = context().getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    /** The rows a user sees in a list, once it is laid out. */
    static List<View> rows(RecyclerView list) {
        // Idling first lets queued adapter updates land before the layout pass.
        idle();
        // A width of exactly 1080 and a height of up to 20000 give enough room that every row of
        // the short seeded lists is laid out as a child, not left unbound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) titles.add(text(row, R.id.new_item_title));
        return titles;
    }

    /** Titles of a seeded news kind (of the department, when given), newest first, at most max. */
    static List<String> seedTitles(String kind, String department, int max) {
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = SERVER.store().optJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            if (department == null || department.equals(all.optJSONObject(i).optString("department"))) items.add(all.optJSONObject(i));
        }
        // Dates are compared as strings, which orders ISO yyyy-MM-dd values by date. The order is
        // then reversed so the newest comes first.
        items.sort(Comparator.comparing((JSONObject o) -> o.optString("date")).reversed());
        List<String> titles = new ArrayList<>();
        // max caps the result. For example, 5 gives the five newest, and a shorter list is
        // returned whole.
        for (JSONObject item : items.subList(0, Math.min(max, items.size()))) titles.add(item.optString("title"));
        return titles;
    }

    @Test
    public void firstSyncFillsProviderAndTabsSwitch() throws Exception {
        // Writing the account and token first makes MainActivity start as if a login had just
        // succeeded.
        context().getSharedPreferences("MyPre", Context.MODE_PRIVATE).edit().putString("UserAccount", ID).putString("UserToken", "campus01").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The progress view is visible while the first sync runs and gone once the home tab is
        // added.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_progress).getVisibility());
        waitFor("first sync", () -> main.homeFragment != null && main.homeFragment.isAdded());
        assertEquals(View.GONE, main.findViewById(R.id.main_progress).getVisibility());

        JSONObject user = user(ID);
        String department = user.getJSONObject("info").getString("stu_department");
        assertEquals(user.getJSONArray("courses").length(), count(CourseEntry.CONTENT_COURSE_URI, null));
        assertEquals(user.getJSONArray("train").length(), count(TrainCourseEntry.CONTENT_COURSE_URI, null));
        assertEquals(1, count(UserEntry.CONTENT_COURSE_URI, null));
        // The class value is quoted into the selection, so the count is 1 only if the stored row
        // carries that exact class.
        assertEquals(1, count(UserInfoEntry.CONTENT_COURSE_URI, "stu_class='" + user.getJSONObject("info").getString("stu_class") + "'"));
        // A cap of 99 counts every seeded item of the department.
        assertEquals(seedTitles("news", department, 99).size(), count(NewEntry.CONTENT_URI, "type=1"));
        assertEquals(SERVER.store().getJSONArray("schoolNews").length(), count(NewEntry.CONTENT_URI, "type=2"));
        assertEquals(SERVER.store().getJSONArray("indexNews").length(), count(NewEntry.CONTENT_URI, "type=3"));
        // A further page of department news (those older than the newest) adds to the stored news.
        int news = count(NewEntry.CONTENT_URI, "type=1");
        String newest;
        try (Cursor c = context().getContentResolver().query(NewEntry.CONTENT_URI, null, "type=1", null, "date DESC")) {
            c.moveToFirst();
            // The newest stored department news date becomes the paging cursor for the request
            // below.
            newest = c.getString(c.getColumnIndex(NewEntry.COLUMN_NEW_DATE));
        }
        NetworkUtils.getNewsResponse(department, newest, context().getContentResolver());
        // The page holds every item older than the newest one, so news - 1 new rows are added to
        // the news already stored. For example, 6 stored gives 6 + 5 = 11.
        assertEquals(2 * news - 1, count(NewEntry.CONTENT_URI, "type=1"));
        assertEquals(SERVER.store().getJSONArray("schoolNews").length(), count(NewEntry.CONTENT_URI, "type=2"));
        assertEquals(SERVER.store().getJSONArray("indexNews").length(), count(NewEntry.CONTENT_URI, "type=3"));
        assertTrue(count(ScoreEntry.CONTENT_URI, null) > 0);
        assertTrue(count(AttendanceEntry.CONTENT_URI, null) > 0);
        SharedPreferences pre = context().getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        assertEquals(SERVER.store().getString("schoolDate"), pre.getString("school_date", null));
        // The product is positive only if both term sets are non-empty.
        assertTrue(pre.getStringSet("all_score_xueqi", null).size() * pre.getStringSet("all_ATTENDCE_xueqi", null).size() > 0);

        Fragment[] tabs = {main.homeFragment, main.classScheduleFragment, main.toolsFragment, main.infoFragment};
        // Visiting the tabs out of order checks that every switch leaves exactly the selected
        // fragment added and not hidden.
        for (int tab : new int[]{0, 2, 1, 3}) {
            main.navigation.selectTab(tab);
            idle();
            for (int i = 0; i < tabs.length; i++) assertEquals("tab " + tab + " fragment " + i, i == tab, tabs[i].isAdded() && !tabs[i].isHidden());
        }

        // A second start (a new process) with data present fetches nothing: cleared scores stay cleared.
        context().getContentResolver().delete(ScoreEntry.CONTENT_URI, null, null);
        // The static flag outlives the activity in the test JVM. Resetting it makes the next start
        // behave like a fresh process.
        CourseSyncUtils.sInitialized = false;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("second start", () -> again.homeFragment != null && again.homeFragment.isAdded());
        assertEquals(View.GONE, again.findViewById(R.id.main_progress).getVisibility());
        // The pause gives any background fetch time to run, so a zero count below means nothing
        // was fetched.
        Thread.sleep(500);
        assertEquals(0, count(ScoreEntry.CONTENT_URI, null));
    }

    @Test
    public void homeShowsTodayAndNewsAndOpensDetail() throws Exception {
        MainActivity main = startMain(ID, "campus01");
        View home = main.homeFragment.getView();
        JSONObject user = user(ID);
        String department = user.getJSONObject("info").getString("stu_department");
        // getValue yields 1 for Monday through 7 for Sunday, the numbering the course_week field
        // is compared against.
        int week = thisWeek(), day = LocalDate.now().getDayOfWeek().getValue();
        List<JSONObject> today = new ArrayList<>();
        JSONArray courses = user.getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            if (courses.getJSONObject(i).getInt("course_week") == day && runs(courses.getJSONObject(i), week)) today.add(courses.getJSONObject(i));
        }
        // Orders by the first section number, so "3-4" sorts by 3, ahead of "5-6".
        today.sort(Comparator.comparingInt(c -> Integer.parseInt(c.optString("course_section").split("-")[0])));

        waitFor("section count", () -> text(home, R.id.title_section_number).equals(main.getString(R.string.show_section, today.size())));
        List<View> rows = rows(home.findViewById(R.id.today_recyclerView));
        // The names are compared as sets, so row order and repeated names do not affect the check.
        HashSet<String> shownNames = new HashSet<>(), expectedNames = new HashSet<>();
        for (View row : rows) shownNames.add(text(row, R.id.courseItemName));
        for (JSONObject c : today) expectedNames.add(c.getString("course_name"));
        assertEquals(expectedNames, shownNames);
        assertEquals(main.getString(R.string.show_week, week), text(home, R.id.title_this_week));
        assertEquals(department, ((CollapsingToolbarLayout) home.findViewById(R.id.collapsing_toolbar)).getTitle().toString().trim());
        // The home tab shows the 5 newest department news and the 4 newest picture news.
        assertEquals(seedTitles("news", department, 5), titles(home.findViewById(R.id.new_recyclerView)));
        assertEquals(seedTitles("indexNews", null, 4), titles(home.findViewById(R.id.school_new_recyclerView)));

        // The titles open the full lists of their kind.
        home.findViewById(R.id.title_new).performClick();
        assertEquals("news", nextStarted(main).getStringExtra(AllNewActivity.TAG_TYPE));
        home.findViewById(R.id.title_school_new).performClick();
        assertEquals("school_news", nextStarted(main).getStringExtra(AllNewActivity.TAG_TYPE));

        // A course opens its detail (the earliest of today's, else a timetable cell).
        if (!today.isEmpty()) {
            assertEquals(today.get(0).getString("course_name"), text(rows.get(0), R.id.courseItemName));
            rows.get(0).performClick();
        } else {
            // With no course today, the first timetable cell is opened instead.
            main.classScheduleFragment.courseViews[0].performClick();
        }
        Intent open = nextStarted(main);
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        // The binding is private, so reflection is used to read the detail views.
        Field field = DetailActivity.class.getDeclaredField("mDetailBinding");
        field.setAccessible(true);
        ActivityDetailBinding b = (ActivityDetailBinding) field.get(detail);
        // The detail is filled asynchronously, so the test waits until a name appears.
        waitFor("detail", () -> b.courseName.getText().length() > 0);
        JSONObject course = null;
        // The course is found by its displayed name. If two share a name, the later one in the
        // seed wins.
        for (int i = 0; i < courses.length(); i++) {
            if (courses.getJSONObject(i).getString("course_name").equals(b.courseName.getText().toString())) course = courses.getJSONObject(i);
        }
        if (!today.isEmpty()) assertEquals(today.get(0), course);
        StringBuilder weeks = new StringBuilder();
        // "1-8,10" becomes "1-8周 10周 ", with a trailing space after each part.
        for (String part : course.getString("course_weekly").split(",")) weeks.append(part).append("周 ");
        assertEquals(weeks.toString(), b.courseWeek.getText().toString());
        // course_week picks the weekday character by index. For example, week day 3 and section
        // "5-6" give "周三 5-6节".
        assertEquals("周" + "一二三四五六七".charAt(course.getInt("course_week") - 1) + " " + course.getString("course_section") + "节",
                b.courseSection.getText().toString());
        TextView[] views = {b.courseAddress, b.courseTeacher, b.courseCategory, b.courseMethod};
        String[] keys = {"course_address", "course_teacher", "course_category", "course_method"};
        for (int i = 0; i < keys.length; i++) assertEquals(course.getString(keys[i]), views[i].getText().toString());
        // Credit is parsed back to a double and compared with zero tolerance.
        assertEquals(course.getDouble("course_credit"), Double.parseDouble(b.courseCredit.getText().toString()), 0);
    }

    @Test
    public void connectivityChangeRefreshesNews() throws Exception {
        context().getSharedPreferences("MyPre", Context.MODE_PRIVATE).edit().putString("UserAccount", ID).putString("UserToken", "campus01").commit();
        // The controller is kept so the test can later pause, stop and destroy the screen.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        waitFor("first sync", () -> main.homeFragment != null && main.homeFragment.isAdded());
        RecyclerView news = main.homeFragment.getView().findViewById(R.id.new_recyclerView);
        String department = user(ID).getJSONObject("info").getString("stu_department");
        waitFor("news", () -> !titles(news).isEmpty());
        // The student info is loaded again: its receiver takes the place of the first one.
        List<BroadcastReceiver> before = receivers();
        context().getContentResolver().notifyChange(UserInfoEntry.CONTENT_COURSE_URI, null);
        waitFor("student info again", () -> !receivers().equals(before));
        assertEquals(before.size(), receivers().size());
        // Dated tomorrow, the added item sorts ahead of every seeded one.
        JSONObject added = new JSONObject().put("department", department).put("title", "网络恢复后的新动态")
                .put("date", LocalDate.now().plusDays(1).toString()).put("url", "https://news.campus-app.example/cs/added.html");
        synchronized (SERVER.store()) {
            SERVER.store().getJSONArray("news").put(added);
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected Wi-Fi network is set as active so the broadcast below reports the
            // network as available.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The expected list is recomputed from the store, so it now includes the added item.
            waitFor("refreshed news", () -> titles(news).equals(seedTitles("news", department, 5)));
            assertEquals(added.getString("title"), titles(news).get(0));

            // The user leaves the screen while a refresh runs.
            PausedExecutorService background = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(background);
            context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            screen.pause().stop().destroy();
            // runAll returns how many tasks it ran. Exactly one refresh is expected, and it must
            // finish without throwing even though its screen is gone.
            assertEquals(1, background.runAll());
            idle();
        } finally {
            synchronized (SERVER.store()) {
                JSONArray all = SERVER.store().getJSONArray("news");
                // put appended the added item at the end, so removing the last entry restores the
                // seeded list for later tests.
                all.remove(all.length() - 1);
            }
        }
    }

    static List<BroadcastReceiver> receivers() {
        // The receivers registered on the application that match the connectivity broadcast.
        return shadowOf((Application) context()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void allNewsListsItsKindAndOpensPage() throws Exception {
        MainActivity main = startMain(ID, "campus01");
        String department = user(ID).getJSONObject("info").getString("stu_department");
        // Each row holds the type extra, the store key, the web page title and the list toolbar
        // title. Only "news" is filtered by department.
        String[][] kinds = {{"news", "news", "学院动态", "全部学院动态"}, {"school_news", "schoolNews", "学校动态", "全部学校动态"}};
        for (String[] kind : kinds) {
            main.homeFragment.getView().findViewById(kind[0].equals("news") ? R.id.title_new : R.id.title_school_new).performClick();
            AllNewActivity all = Robolectric.buildActivity(AllNewActivity.class, nextStarted(main)).setup().get();
            assertEquals(kind[3], ((Toolbar) all.findViewById(R.id.my_toolbar)).getTitle().toString());
            RecyclerView list = all.findViewById(R.id.all_new);
            List<String> expected = seedTitles(kind[1], kind[0].equals("news") ? department : null, 20);
            waitFor(kind[0] + " list", () -> titles(list).equals(expected));
            // The second row is opened, so each list needs at least two items.
            rows(list).get(1).performClick();
            Intent web = nextStarted(all);
            assertEquals(ToolsWebView.class.getName(), web.getComponent().getClassName());
            assertEquals(kind[2], web.getStringExtra(ToolsWebView.TAG_TOOLS));
            ToolsWebView page = Robolectric.buildActivity(ToolsWebView.class, web).setup().get();
            assertEquals(kind[2], ((Toolbar) page.findViewById(R.id.my_toolbar)).getTitle());
            JSONArray seed = SERVER.store().getJSONArray(kind[1]);
            String url = null;
            // The page URL is looked up in the store by the clicked title and compared with the
            // last URL the WebView shadow loaded.
            for (int i = 0; i < seed.length(); i++) {
                if (seed.getJSONObject(i).getString("title").equals(expected.get(1))) url = seed.getJSONObject(i).getString("url");
            }
            assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.tools_web_view)).getLastLoadedUrl());
        }
    }
}
