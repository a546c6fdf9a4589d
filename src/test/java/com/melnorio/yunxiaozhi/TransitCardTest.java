/*
 * Tests of SetYCTActivity, opened from the tools tab with ScoreAttendanceTest.open for the seeded
 * user ID. The server store keeps a "cards" object keyed by card number and, per user, a "cards"
 * array of bound accounts; the helpers at the end read both while holding the store's lock. Rows
 * are touched with real down and up events so that both the tap and the long-press paths of the
 * list run. Every change to the store is undone in a finally block.
 */
package com.melnorio.yunxiaozhi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.activity.SetYCTActivity;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.melnorio.yunxiaozhi.ScoreAttendanceTest.open;
import static com.melnorio.yunxiaozhi.ScoreAttendanceTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Transit cards from the tools tab: bound accounts, card query, add, long-press delete. */
public class TransitCardTest extends CampusTestBase {
    static final String ID = ScoreAttendanceTest.ID;

    @Test
    public void boundCardsListedAndTapQueriesCard() throws Exception {
        SetYCTActivity yct = open(startMain(ID, "campus01"), R.id.card_yct, SetYCTActivity.class);
        RecyclerView list = yct.findViewById(R.id.content_yct_list);
        List<String> bound = bound();
        // The list must show the server's bound accounts in the same order.
        waitFor("bound accounts", () -> texts(list, R.id.yct_num).equals(bound));

        String num = bound.get(0);
        JSONObject card = cards().getJSONObject(num);
        // A hold of 0 makes the touch a plain tap, which queries the card.
        touch(list, 0, 0);
        waitForToast("查询成功");
        waitFor("card shown", () -> text(yct, R.id.yct_result_num).equals(num));
        assertEquals(card.getString("money") + "元", text(yct, R.id.yct_result_money));
        assertEquals(card.getString("amount"), text(yct, R.id.yct_result_amount));
        assertEquals(card.getString("time"), text(yct, R.id.yct_result_time));

        // a bound number the card service does not know
        String other = bound.get(1);
        Object known;
        synchronized (SERVER.store()) {
            // remove returns the card's data, which the finally puts back under the same number.
            known = cards().remove(other);
        }
        try {
            touch(list, 1, 0);
            waitForToast("卡号有误");
        } finally {
            synchronized (SERVER.store()) {
                cards().put(other, known);
            }
        }
    }

    @Test
    public void addRefusedOrBoundThenLongPressDeletes() throws Exception {
        SetYCTActivity yct = open(startMain(ID, "campus01"), R.id.card_yct, SetYCTActivity.class);
        RecyclerView list = yct.findViewById(R.id.content_yct_list);
        List<String> bound = bound();
        waitFor("bound accounts", () -> texts(list, R.id.yct_num).equals(bound));
        String free = null, taken = null;
        synchronized (SERVER.store()) {
            // free is the first card with no owner; taken is the last one found owned by another
            // user.
            for (Iterator<String> it = cards().keys(); it.hasNext(); ) {
                String num = it.next();
                String owner = ownerOf(num);
                if (owner == null && free == null) free = num;
                if (owner != null && !owner.equals(ID)) taken = num;
            }
        }
        try {
            // The empty number is refused without a request, so the toast is read at once rather
            // than waited for.
            add(yct, "");
            assertEquals("卡号有误", ShadowToast.getTextOfLatestToast());
            add(yct, taken);
            waitForToast("该账号已被绑定");
            add(yct, free);
            waitForToast("绑定成功");
            assertEquals(ID, ownerOf(free));
            List<String> added = new ArrayList<>(bound);
            added.add(free);
            waitFor("list with the new card", () -> texts(list, R.id.yct_num).equals(added));

            // long press on the new row, confirm: gone on the stand-in, locally and from the list
            touch(list, added.size() - 1, ViewConfiguration.getLongPressTimeout() + 100);
            // The long press also queries the card on release; its load dialog must close before
            // the confirm dialog is taken.
            waitFor("query on release", () -> !yct.loadDialog.isShowing());
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForToast("删除成功");
            assertEquals(null, ownerOf(free));
            waitFor("list without it", () -> texts(list, R.id.yct_num).equals(bound));
            try (Cursor local = yct.getContentResolver().query(ClassScheduleContract.YctAccountEntry.CONTENT_URI,
                    null, "account=?", new String[]{free}, null)) {
                assertEquals(0, local.getCount());
            }
        } finally {
            synchronized (SERVER.store()) {
                // Removes every card added during the test, walking backwards so that a removal
                // does not shift the indexes still to be visited.
                JSONArray cards = user(ID).getJSONArray("cards");
                for (int i = cards.length() - 1; i >= 0; i--)
                    if (!bound.contains(cards.getJSONObject(i).getString("account"))) cards.remove(i);
            }
        }
    }

    /**
     * Returns the store's own object, not a copy; the lock only covers the lookup, so callers that
     * change it hold the lock themselves.
     */
    static JSONObject cards() throws Exception {
        synchronized (SERVER.store()) {
            return SERVER.store().getJSONObject("cards");
        }
    }

    static List<String> bound() throws Exception {
        List<String> list = new ArrayList<>();
        synchronized (SERVER.store()) {
            JSONArray cards = user(ID).getJSONArray("cards");
            for (int i = 0; i < cards.length(); i++) list.add(cards.getJSONObject(i).getString("account"));
        }
        return list;
    }

    /**
     * The user whose cards array holds this number, or null; optJSONArray lets users without cards
     * be skipped.
     */
    static String ownerOf(String num) throws Exception {
        synchronized (SERVER.store()) {
            JSONObject users = SERVER.store().getJSONObject("users");
            for (Iterator<String> it = users.keys(); it.hasNext(); ) {
                String id = it.next();
                JSONArray cards = users.getJSONObject(id).optJSONArray("cards");
                for (int i = 0; cards != null && i < cards.length(); i++)
                    if (cards.getJSONObject(i).getString("account").equals(num)) return id;
            }
        }
        return null;
    }

    static String text(SetYCTActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger on the i-th row: down, held for the given time, up. */
    static void touch(RecyclerView list, int i, long holdMillis) {
        // getChildAt counts attached rows, which matches the adapter position only while every row
        // is on screen.
        View row = list.getChildAt(i);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the main looper's clock forward by the hold lets the long-press callback fire
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        // The same down time ties both events to one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The add button's dialog: a number and a remark, then confirm. */
    static void add(SetYCTActivity activity, String num) {
        // The number and remark are set in the dialog this button opens, then confirmed.
        activity.addYctButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_getting_yct_num)).setText(num);
        ((EditText) dialog.findViewById(R.id.et_getting_remark)).setText("测试");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
