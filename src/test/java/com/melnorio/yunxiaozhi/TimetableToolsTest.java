/*
 * Tests of MainActivity's timetable tab and tools tab, checked against the seeded user data in
 * SERVER.store() with helpers from MainScreenTest. Week choices go through the week dialog and
 * land in the "show_week" preference, and the shown cells, month, date and training button are
 * compared with the courses for that week. Edits to the server store are made inside synchronized
 * blocks on the store and undone in finally blocks so later tests see the seed again. The tools
 * test follows each card's intent into ToolsWebView.
 */
package com.melnorio.yunxiaozhi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.activity.MainActivity;
import com.melnorio.yunxiaozhi.fragment.ClassScheduleFragment;
import com.melnorio.yunxiaozhi.view.CourseView;
import com.melnorio.yunxiaozhi.view.WheelView;
import com.melnorio.yunxiaozhi.webview.ToolsWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import static com.melnorio.yunxiaozhi.MainScreenTest.inWeeks;
import static com.melnorio.yunxiaozhi.MainScreenTest.runs;
import static com.melnorio.yunxiaozhi.MainScreenTest.text;
import static com.melnorio.yunxiaozhi.MainScreenTest.thisWeek;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timetable tab and the web tools. */
public class TimetableToolsTest extends CampusTestBase {
    static final String ID = MainScreenTest.ID;

    static ClassScheduleFragment timetable(MainActivity main) {
        // Tab 1 is the timetable; the wait ends once the fragment has built its course cells and
        // training courses.
        main.navigation.selectTab(1);
        idle();
        ClassScheduleFragment f = main.classScheduleFragment;
        waitFor("timetable", () -> f.courseViews != null && f.trainCourses != null);
        return f;
    }

    /** Each seeded course has one cell ("name@address"), visible exactly in the weeks it runs. */
    static void assertCells(ClassScheduleFragment f, JSONArray courses, int week) throws Exception {
        // Cells are matched to courses by their text, so two courses with the same name and
        // address would match one course.
        assertEquals(courses.length(), f.courseViews.length);
        for (CourseView cell : f.courseViews) {
            JSONObject course = null;
            for (int i = 0; i < courses.length(); i++) {
                JSONObject c = courses.getJSONObject(i);
                if ((c.getString("course_name") + "@" + c.getString("course_address")).equals(cell.getText().toString())) course = c;
            }
            assertNotNull(cell.getText().toString(), course);
            // runs() from MainScreenTest decides whether the course meets in the week; the cell
            // must be visible exactly then.
            assertEquals(cell.getText() + " in week " + week, runs(course, week), cell.getVisibility() == View.VISIBLE);
        }
    }

    /** Picks a week in the week dialog as a user's scroll would end on it, then confirms. */
    static void pickWeek(View timetable, int week) {
        timetable.findViewById(R.id.select_week).performClick();
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheel_view_wv)).setSeletion(week - 1);
        idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void weekPickerShowsThatWeekAndTrainingCourse() throws Exception {
        MainActivity main = startMain(ID, "campus01");
        ClassScheduleFragment f = timetable(main);
        View v = f.getView();
        JSONObject user = user(ID);
        JSONObject train = user.getJSONArray("train").getJSONObject(0);
        // The shown week is capped at 20; trainWeek is the first number in train_weekly, so
        // "3-5,8" gives 3, and plain is the first week from 1 that inWeeks rejects, so "1-4" gives
        // 5.
        int week = Math.min(thisWeek(), 20), trainWeek = Integer.parseInt(train.getString("train_weekly").split("[-,]")[0]), plain = 1;
        while (inWeeks(train.getString("train_weekly"), plain)) plain++;
        assertCells(f, user.getJSONArray("courses"), week);
        assertEquals(main.getString(R.string.show_week, week), text(v, R.id.pick_week));
        assertEquals(inWeeks(train.getString("train_weekly"), week), v.findViewById(R.id.train_button).getVisibility() == View.VISIBLE);

        SharedPreferences pre = context().getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        for (int pick : new int[]{trainWeek, plain}) {
            pickWeek(v, pick);
            assertEquals(pick, pre.getInt("show_week", 0));
            assertEquals(main.getString(R.string.show_week, pick), text(v, R.id.pick_week));
            // The week's Monday is schoolDate plus pick - 1 weeks, so week 3 starts two weeks
            // after schoolDate.
            LocalDate monday = LocalDate.parse(SERVER.store().getString("schoolDate")).plusWeeks(pick - 1);
            assertEquals(main.getString(R.string.show_month, String.valueOf(monday.getMonthValue())), text(v, R.id.month));
            // The day is padded to two digits, so 5 is shown as "05".
            assertEquals(main.getString(R.string.show_day, String.format("%02d", monday.getDayOfMonth())), text(v, R.id.date1));
            assertCells(f, user.getJSONArray("courses"), pick);
            assertEquals(pick == trainWeek, v.findViewById(R.id.train_button).getVisibility() == View.VISIBLE);
            if (pick == trainWeek) {
                v.findViewById(R.id.train_button).performClick();
                idle();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // Parallel arrays: each dialog field is compared with the training JSON value
                // under the key at the same index.
                int[] ids = {R.id.courseName, R.id.courseWeek, R.id.courseTeacher, R.id.courseCategory, R.id.courseCredit};
                String[] keys = {"train_name", "train_weekly", "train_teacher", "train_class", "train_credit"};
                for (int i = 0; i < ids.length; i++) assertEquals(train.getString(keys[i]), text(dialog.getWindow().getDecorView(), ids[i]));
                dialog.dismiss();
            }
        }
    }

    @Test
    public void weekPastTheTermShowsWeekTwenty() throws Exception {
        String schoolDate = SERVER.store().getString("schoolDate");
        synchronized (SERVER.store()) {
            // Thirty weeks after the start the term week would be past 20; both the label and the
            // stored "show_week" must stay at 20.
            SERVER.store().put("schoolDate", LocalDate.now().minusWeeks(30).toString());
        }
        try {
            MainActivity main = startMain(ID, "campus01");
            View v = timetable(main).getView();
            assertEquals(main.getString(R.string.show_week, 20), text(v, R.id.pick_week));
            assertEquals(20, context().getSharedPreferences("MyPre", Context.MODE_PRIVATE).getInt("show_week", 0));
        } finally {
            synchronized (SERVER.store()) {
                SERVER.store().put("schoolDate", schoolDate);
            }
        }
    }

    /** Opens "update timetable", waits for the captcha picture, types the code (or a wrong one) and confirms. */
    static void updateTimetable(View timetable, boolean rightCode) {
        SharedPreferences pre = context().getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        // The cookie before the dialog opens; fetching a captcha stores a new cookie.
        String before = pre.getString("cookie", "");
        timetable.findViewById(R.id.update_course_button).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Waits until the cookie has changed and the server has issued a captcha for it, so the
        // code read next belongs to this session.
        waitFor("captcha", () -> !pre.getString("cookie", "").equals(before) && SERVER.captchaFor(pre.getString("cookie", "")) != null);
        String code = SERVER.captchaFor(pre.getString("cookie", ""));
        ((EditText) dialog.findViewById(R.id.et_getting_check_code)).setText(rightCode ? code : code.substring(0, 3) + (code.charAt(3) == '9' ? '0' : '9'));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void updateTimetableWithCaptchaFetchesCoursesAgain() throws Exception {
        // A separate user copied from the seed one, so changing its courses leaves the shared user
        // as it was; the finally removes it.
        String id = "13800000096";
        JSONObject copy;
        synchronized (SERVER.store()) {
            // Reparsing the string gives a deep copy, not a shared object.
            copy = new JSONObject(user(ID).toString());
            SERVER.store().getJSONObject("users").put(id, copy);
        }
        try {
            MainActivity main = startMain(id, copy.getString("password"));
            ClassScheduleFragment f = timetable(main);
            String changed;
            synchronized (SERVER.store()) {
                JSONObject first = copy.getJSONArray("courses").getJSONObject(0);
                // The renamed first course lets the test tell whether the timetable was fetched
                // again.
                changed = first.getString("course_name") + "（调）";
                first.put("course_name", changed);
            }
            updateTimetable(f.getView(), false);
            waitForToast("请检查验证码是否输入正确");
            // The sleep and idle let any late reply land, so the check below would see a wrongly
            // applied update.
            Thread.sleep(300);
            idle();
            for (CourseView cell : f.courseViews) assertTrue(!cell.getText().toString().startsWith(changed));

            ShadowToast.reset();
            updateTimetable(f.getView(), true);
            waitFor("changed course", () -> {
                for (CourseView cell : f.courseViews) if (cell.getText().toString().startsWith(changed)) return true;
                return false;
            });
            waitFor("progress hidden", () -> main.findViewById(R.id.main_progress).getVisibility() == View.GONE);
            assertCells(f, copy.getJSONArray("courses"), Math.min(thisWeek(), 20));
            // As many children as cells shows the old cells were removed, not left under the new
            // ones.
            assertEquals(f.courseViews.length, ((android.view.ViewGroup) f.getView().findViewById(R.id.id_all_class)).getChildCount());
        } finally {
            synchronized (SERVER.store()) {
                SERVER.store().getJSONObject("users").remove(id);
            }
        }
    }

    @Test
    public void chosenBackgroundIsApplied() throws Exception {
        // A preset chosen earlier: SetBackgroundActivity stored its number and cached its picture.
        Files.write(new File(context().getExternalCacheDir(), "3.png").toPath(), SERVER.file("course_bg/3.png"));
        SharedPreferences pre = context().getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        pre.edit().putString("background", "3").putString("UserAccount", ID).putString("UserToken", "campus01").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits for the home fragment to be added after the first sync before opening the
        // timetable.
        waitFor("first sync", () -> main.homeFragment != null && main.homeFragment.isAdded());
        View container = timetable(main).getView().findViewById(R.id.container);
        assertTrue(container.getBackground() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) container.getBackground()).getBitmap());

        // Back from the settings with the plain grey background chosen.
        pre.edit().putString("background", "0").commit();
        // The restart cycle must re-read the preference and apply the plain gray_300 colour.
        controller.pause().stop().restart().start().resume();
        assertEquals(main.getResources().getColor(R.color.gray_300), ((ColorDrawable) container.getBackground()).getColor());
    }

    @Test
    public void toolCardsOpenTheirPages() throws Exception {
        MainActivity main = startMain(ID, "campus01");
        main.navigation.selectTab(2);
        idle();
        View tools = main.toolsFragment.getView();
        // Each row holds the card's view id, the title passed as TAG_TOOLS and a piece the page's
        // URL must contain.
        Object[][] cards = {{R.id.card_repair, "报修", "weixin"}, {R.id.card_assess, "一键评教", "assess"},
                {R.id.card_cet, "查询四六级", "cet"}, {R.id.card_calender, "查询校历", "weixiao"}, {R.id.card_exam, "考试安排", "exam"}};
        for (Object[] card : cards) {
            tools.findViewById((Integer) card[0]).performClick();
            Intent web = nextStarted(main);
            assertEquals(ToolsWebView.class.getName(), web.getComponent().getClassName());
            assertEquals(card[1], web.getStringExtra(ToolsWebView.TAG_TOOLS));
            assertTrue(web.getDataString(), web.getDataString().contains((String) card[2]));
            ToolsWebView page = Robolectric.buildActivity(ToolsWebView.class, web).setup().get();
            assertEquals(card[1], ((Toolbar) page.findViewById(R.id.my_toolbar)).getTitle());
            // The exam page is reached by a POST carrying the user's class name as "className",
            // not by a loaded URL, so the extras are checked instead.
            if (card[0].equals(R.id.card_exam)) { // posted, which Robolectric's WebView does not record
                assertEquals("className", web.getStringExtra(ToolsWebView.TAG_POST_NAME));
                assertEquals(user(ID).getJSONObject("info").getString("stu_class"), web.getStringExtra(ToolsWebView.TAG_POST));
            } else {
                assertEquals(web.getDataString(), shadowOf((WebView) page.findViewById(R.id.tools_web_view)).getLastLoadedUrl());
            }
        }
    }
}
