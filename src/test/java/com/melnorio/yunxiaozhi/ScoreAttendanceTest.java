package com.melnorio.yunxiaozhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.activity.AttendanceActivity;
import com.melnorio.yunxiaozhi.activity.MainActivity;
import com.melnorio.yunxiaozhi.activity.ScoreActivity;
import com.melnorio.yunxiaozhi.view.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.UnaryOperator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Scores and attendance from the tools tab, semester pick, update with captcha. */
public class ScoreAttendanceTest extends CampusTestBase {
    static final String ID = "13800000001";

    /** From the tools tab: tap the card, start the activity the main screen started. */
    static <T extends Activity> T open(MainActivity main, int card, Class<T> type) {
        main.navigation.selectTab(2);
        idle();
        main.toolsFragment.getView().findViewById(card).performClick();
        T activity = Robolectric.buildActivity(type, nextStarted(main)).setup().get();
        idle();
        return activity;
    }

    /** The texts of one view in each row shown. */
    static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) texts.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    @Test
    public void scoresNewestFirstPickRememberedAndUpdate() throws Exception {
        MainActivity main = startMain(ID, "campus01");
        List<JSONObject> semesters = newestFirst(user(ID).getJSONArray("scores"));
        ScoreActivity score = open(main, R.id.card_score, ScoreActivity.class);
        RecyclerView rv = score.findViewById(R.id.rv);
        assertSemester(score, rv, semesters.get(0), "score", R.id.course_score);

        // the picker: the older semester, then the screen opened anew keeps it
        pick(score, 1);
        assertSemester(score, rv, semesters.get(1), "score", R.id.course_score);
        score = open(main, R.id.card_score, ScoreActivity.class);
        rv = score.findViewById(R.id.rv);
        assertSemester(score, rv, semesters.get(1), "score", R.id.course_score);

        // update: a score changed on the stand-in shows after the captcha's code is accepted
        JSONObject row = semesters.get(1).getJSONArray("rows").getJSONObject(0);
        updateShowsChange(score, rv, semesters.get(1), row, "score", String.valueOf(row.getInt("score") - 30), R.id.course_score);
    }

    @Test
    public void attendanceNewestFirstPickRememberedAndUpdate() throws Exception {
        MainActivity main = startMain(ID, "campus01");
        List<JSONObject> semesters = newestFirst(user(ID).getJSONArray("attendance"));
        AttendanceActivity attendance = open(main, R.id.card_attendance, AttendanceActivity.class);
        RecyclerView rv = attendance.findViewById(R.id.rv_attendance);
        assertSemester(attendance, rv, semesters.get(0), "reason", R.id.course_reason);
        pick(attendance, 1);
        assertSemester(attendance, rv, semesters.get(1), "reason", R.id.course_reason);
        attendance = open(main, R.id.card_attendance, AttendanceActivity.class);
        rv = attendance.findViewById(R.id.rv_attendance);
        assertSemester(attendance, rv, semesters.get(1), "reason", R.id.course_reason);

        JSONObject row = semesters.get(1).getJSONArray("rows").getJSONObject(0);
        updateShowsChange(attendance, rv, semesters.get(1), row, "reason", row.getString("reason").equals("旷课") ? "请假" : "旷课", R.id.course_reason);
    }

    @Test
    public void noScoresOrAttendanceYetOpenEmptyScreens() {
        // a student with neither: the first sync stores no semester set
        MainActivity main = startMain("13900000003", "campus03");
        for (Activity screen : new Activity[]{open(main, R.id.card_score, ScoreActivity.class), open(main, R.id.card_attendance, AttendanceActivity.class)}) {
            RecyclerView rv = screen.findViewById(screen instanceof ScoreActivity ? R.id.rv : R.id.rv_attendance);
            waitFor("empty list", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 0);
            // and the semester picker opens on no semester; confirming it picks none
            tap(screen, R.id.select_semester);
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(0, rv.getAdapter().getItemCount());
        }
    }

    /** The captcha's cookie answer is no JSON (a maintenance page), then not a success: each is told, nothing crashes. */
    @Test
    public void captchaCookieAnswerNotUnderstoodIsTold() throws Exception {
        ScoreActivity score = open(startMain(ID, "campus01"), R.id.card_score, ScoreActivity.class);
        String[] answer = {"<html>系统维护中</html>"};
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            atPageServer(200, () -> answer[0], () -> {
                tap(score, R.id.update_item);
                waitForToast("请检查网络");
                answer[0] = "{\"code\":\"1002\",\"data\":{}}";
                ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.image_getting_check).performClick();
                waitForToast("服务器异常");
                return null;
            });
            assertNull(crash[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /**
     * Update with a code of the wrong length (refused before any request), a wrong code, then the
     * right one: the row's field changed on the stand-in shows. The stand-in is restored.
     */
    static void updateShowsChange(Activity activity, RecyclerView rv, JSONObject semester, JSONObject row,
                                  String field, String changed, int id) throws Exception {
        String old = row.getString(field);
        try {
            synchronized (SERVER.store()) {
                row.put(field, changed);
            }
            update(activity, c -> c.substring(1));
            assertEquals("验证码长度不符合", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.query_progress).getVisibility());
            update(activity, c -> String.format("%04d", (Integer.parseInt(c) + 1) % 10000));
            waitForToast("请检查验证码是否输入正确");
            update(activity, c -> c);
            waitFor("changed row", () -> texts(rv, id).contains(changed));
            assertSemester(activity, rv, semester, field, id);
        } finally {
            synchronized (SERVER.store()) {
                row.put(field, old);
            }
        }
    }

    /** Semesters of the seed, newest year first and the second term before the first. */
    static List<JSONObject> newestFirst(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        list.sort(Comparator.comparing((JSONObject o) -> o.optString("xq").substring(0, 4)
                + (o.optString("xq").contains("第二") ? 1 : 0)).reversed());
        return list;
    }

    /** The title names the semester, the rows are its rows, and the red ones are the bad ones. */
    static void assertSemester(Activity activity, RecyclerView rv, JSONObject semester, String field, int id) throws Exception {
        waitFor("rows", () -> rv.getAdapter() != null && rv.getChildCount() == semester.optJSONArray("rows").length());
        assertEquals(semester.getString("xq"), ((TextView) activity.findViewById(R.id.pick_semester)).getText().toString());
        JSONArray rows = semester.getJSONArray("rows");
        int red = activity.getResources().getColor(R.color.red_600);
        // One row's view bound to every row in turn, as scrolling reuses it.
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder reused = adapter.createViewHolder(rv, 0);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            TextView view = rv.getChildAt(i).findViewById(id);
            assertEquals(row.getString(field), view.getText().toString());
            boolean bad = field.equals("score") ? Double.parseDouble(row.getString(field)) < 60 : row.getString(field).equals("旷课");
            assertEquals(row.toString(), bad, view.getCurrentTextColor() == red);
            adapter.bindViewHolder(reused, i);
            assertEquals("reused for " + row, bad, ((TextView) reused.itemView.findViewById(id)).getCurrentTextColor() == red);
        }
    }

    /** The semester picker: scroll the wheel to the i-th semester and confirm. */
    static void pick(Activity activity, int i) {
        tap(activity, R.id.select_semester);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheel_view_wv)).setSeletion(i);
        idle();
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The toolbar's update item (its action view, as a finger taps it), then the captcha dialog: wait for the picture, type, confirm. */
    static void update(Activity activity, UnaryOperator<String> typed) {
        SharedPreferences pre = activity.getSharedPreferences("MyPre", 0);
        String state = pre.getString("_VIEWSTATE", "");
        tap(activity, R.id.update_item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ImageView picture = dialog.findViewById(R.id.image_getting_check);
        waitFor("captcha", () -> picture.getDrawable() instanceof BitmapDrawable && !state.equals(pre.getString("_VIEWSTATE", "")));
        ((EditText) dialog.findViewById(R.id.et_getting_check_code)).setText(typed.apply(SERVER.lastCaptcha()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
