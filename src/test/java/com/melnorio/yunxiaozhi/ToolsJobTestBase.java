package com.melnorio.yunxiaozhi;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.support.v4.content.FileProvider;

import com.melnorio.yunxiaozhi.activity.MainActivity;
import com.melnorio.yunxiaozhi.sync.CourseSyncUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The tools tab's screens (jobs 12-14) for the seeded student 13800000001. */
public abstract class ToolsJobTestBase extends CampusTestBase {
    static final String ID = "13800000001";

    /**
     * A new process for each test (all tests share one JVM): the first sync's once-per-process flag
     * starts unset and FileProvider forgets the last test's cache directory.
     */
    @Before
    public void newProcess() throws Exception {
        CourseSyncUtils.sInitialized = false;
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static JSONObject user() throws Exception {
        synchronized (SERVER.store()) {
            return SERVER.store().getJSONObject("users").getJSONObject(ID);
        }
    }

    /** From the tools tab: tap the card, start the activity the main screen started. */
    static <T extends Activity> T open(MainActivity main, int card, Class<T> type) {
        main.navigation.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        main.toolsFragment.getView().findViewById(card).performClick();
        T activity = Robolectric.buildActivity(type, nextStarted(main)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of one view in each row shown. */
    static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) texts.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }
}
