/*
 * The host screen for the app's four main tabs. onCreate sets up Fresco, inflates the layout and
 * hands the stored account id to CourseSyncUtils. The sync side then calls showProgress and init
 * back on this activity. init builds the four fragments once, stacks them in one container with
 * only home visible, and wires the bottom bar so a tab shows its fragment by index. The public
 * fragment fields stay null until init has run; tests poll homeFragment to tell that the first
 * sync has finished.
 */
package com.melnorio.yunxiaozhi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.melnorio.yunxiaozhi.BaseActivity;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.fragment.ClassScheduleFragment;
import com.melnorio.yunxiaozhi.fragment.HomeFragment;
import com.melnorio.yunxiaozhi.fragment.InfoFragment;
import com.melnorio.yunxiaozhi.fragment.ToolsFragment;
import com.melnorio.yunxiaozhi.sync.CourseSyncUtils;

/**
 * The main screen: four tabs (home, timetable, tools, me) over one container. The first run
 * syncs the data behind a progress view; init() then adds the tabs.
 */
public class MainActivity extends BaseActivity {
    /**
     * The MyPre preferences key for the logged-in account id. The login flow, and CampusTestBase,
     * write it under this same name.
     */
    private static final String ACCOUNT_TEXT = "UserAccount";

    /**
     * Null until init runs. Tests wait for this field to be non-null and added.
     */
    public HomeFragment homeFragment;
    public ClassScheduleFragment classScheduleFragment;
    public ToolsFragment toolsFragment;
    public InfoFragment infoFragment;
    public BottomNavigationBar navigation;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HomeFragment's SimpleDraweeView needs Fresco before the layout is inflated.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(this);
        }
        setContentView(R.layout.activity_main);
        navigation = findViewById(R.id.navigation);
        mProgress = findViewById(R.id.main_progress);
        // A missing account falls back to the empty string, so CourseSyncUtils.initialize never
        // receives null from here.
        CourseSyncUtils.initialize(this, getSharedPreferences("MyPre", Context.MODE_PRIVATE).getString(ACCOUNT_TEXT, ""));
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes no room in the layout.
     */
    public void showProgress(boolean show) {
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载四个页面，显示首页
     */
    public void init() {
        // Each call makes fresh fragments and adds them to the container. The bottom bar also gets
        // its four items again.
        homeFragment = new HomeFragment();
        classScheduleFragment = new ClassScheduleFragment();
        toolsFragment = new ToolsFragment();
        infoFragment = new InfoFragment();
        // The array order is the tab order: position 0 to 3 in onTabSelected indexes straight into
        // this array.
        final Fragment[] fragments = {homeFragment, classScheduleFragment, toolsFragment, infoFragment};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(R.id.main_container, fragment);
            // All four are added in one transaction so each keeps its view while hidden. Switching
            // tabs then only toggles visibility and never recreates a fragment.
            if (fragment != homeFragment) transaction.hide(fragment);
        }
        // Called back from the sync task, possibly after the state was saved.
        transaction.commitAllowingStateLoss();

        // The addItem order fixes the positions that onTabSelected receives. It must match the
        // fragments array.
        navigation.addItem(new BottomNavigationItem(R.drawable.default_img, "首页"))
                .addItem(new BottomNavigationItem(R.drawable.default_img, "课表"))
                .addItem(new BottomNavigationItem(R.drawable.default_img, "工具"))
                .addItem(new BottomNavigationItem(R.drawable.default_img, "我的"))
                .setFirstSelectedPosition(0)
                .initialise();
        // For example, tapping the third item gives position 2: the tools fragment is shown and
        // the home, timetable and info fragments are hidden.
        navigation.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Each tap gets its own transaction, which shows one fragment and hides the other
                // three.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (int i = 0; i < fragments.length; i++) {
                    if (i == position) transaction.show(fragments[i]);
                    else transaction.hide(fragments[i]);
                }
                transaction.commitAllowingStateLoss();
            }

            // Nothing happens here because onTabSelected already hides every fragment but the
            // chosen one.
            @Override
            public void onTabUnselected(int position) {
            }

            // Reselecting the current tab leaves the fragments as they are.
            @Override
            public void onTabReselected(int position) {
            }
        });
    }
}
