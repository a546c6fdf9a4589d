/*
 * Builds the home screen: a header with today's weekday, the current teaching week and the
 * student's department, plus three lists fed by cursor loaders: today's class periods, latest news
 * and department news with images. onCreate computes the teaching week, onCreateView wires the
 * views and adapters and starts four loaders, and onLoadFinished routes each cursor by its loader
 * id. When the user-info loader delivers, a network-change receiver is registered that runs
 * SyncNewTask to download news through the content resolver and then calls initLoader again for
 * the two news loaders. The activity field, receiver and task are shared between these steps, and
 * the receiver is released in onDestroy.
 */
package com.melnorio.yunxiaozhi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.activity.AllNewActivity;
import com.melnorio.yunxiaozhi.activity.DetailActivity;
import com.melnorio.yunxiaozhi.activity.MainActivity;
import com.melnorio.yunxiaozhi.adapter.CourseTodayAdapter;
import com.melnorio.yunxiaozhi.adapter.NewWithImageAdapter;
import com.melnorio.yunxiaozhi.adapter.NewsAdapter;
import com.melnorio.yunxiaozhi.bean.TodayViewBean;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.receiver.MyNetworkReceiver;
import com.melnorio.yunxiaozhi.utilities.DateCalculation;
import com.melnorio.yunxiaozhi.utilities.GetWeekNumber;
import com.melnorio.yunxiaozhi.utilities.NetworkUtils;
import com.melnorio.yunxiaozhi.webview.ToolsWebView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Acts as the callback for all four loaders, for clicks on course and news items, and for clicks
 * on the section headers; the onClick(long) and onClick(String, String) overloads come from the
 * adapter handler interfaces.
 */
public class HomeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, CourseTodayAdapter.CourseAdapterOnClickHandler, NewsAdapter.NewsAdapterOnClickHandler, View.OnClickListener, NewWithImageAdapter.NewsAdapterOnClickHandler {

    Calendar calendar;
    /**
     * Day of week with Monday as 1 and Sunday as 7, used in the course loader's selection; e.g.
     * Calendar's SUNDAY (1) maps to 7 and TUESDAY (3) maps to 2.
     */
    int week;
    MainActivity activity;
    private RecyclerView mRecyclerView;
    private RecyclerView mNewRecyclerView;
    private RecyclerView mSchoolNewRecyclerView;
    private CourseTodayAdapter courseTodayAdapter;
    private NewsAdapter newsAdapter;  //新闻列表
    private NewWithImageAdapter schoolNewAdapter;   //学院新闻列表

    /**
     * Current teaching week from DateCalculation; it stays 0 if that call throws ParseException,
     * and it drives the week label and the week filters on today's courses.
     */
    int thisWeek;
    /**
     * Holds 1 when thisWeek is odd and 2 when it is even.
     */
    int dangshuang;  //计算当前周是单数或双数


    /**
     * Rebuilt on each course-loader delivery with one entry per row kept for this week, then
     * reordered and handed to the adapter.
     */
    private Vector<TodayViewBean> todayViewBeen;

    TextView sectionNumber;
    private SimpleDraweeView simpleDraweeView;

    /**
     * These ids live in the activity's LoaderManager, because initLoader is called on
     * getActivity().getSupportLoaderManager(); onCreateLoader and onLoadFinished both switch on
     * them.
     */
    private static final int ID_TODAY_COURSE_LOADER = 99;  //今天的课程
    private static final int ID_GET_DEPARTMENT = 100;   //院系
    private static final int ID_NEW_LOADER = 101;   //最新新闻列表
    private static final int ID_SCHOOL_NEW_LOADER = 102;   //学院动态

    private FragmentTransaction fragmentTransaction;

    View view;

    /**
     * Callback for MyNetworkReceiver, built in the department branch so it captures the department
     * string.
     */
    MyNetworkReceiver.NetworkChange networkChange;
    MyNetworkReceiver receiver;
    /**
     * Last SyncNewTask started; onPostExecute sets it back to null.
     */
    SyncNewTask syncNewTask;

    CollapsingToolbarLayout mCollapsingToolbarLayout;

    /**
     * Values of the news table's type column; TYPE_NEW and TYPE_NEW_WITH_IMG select the rows of
     * the two lists, and the item click handler compares against TYPE_NEW to pick the web view
     * title.
     */
    private static final String TYPE_NEW = "1";
    private static final String TYPE_SCHOOL_NEW = "2";
    private static final String TYPE_NEW_WITH_IMG = "3";

    /**
     * Intent extra keys: TAG_TOOLS carries the web view title, and TAG_TYPE carries "news" or
     * "school_news" to AllNewActivity.
     */
    public static final String TAG_TOOLS = "tools_title";
    public static final String TAG_TYPE = "new_type";//最新动态

    /**
     * Computes the teaching week once per instance; setRetainInstance(true) keeps this instance,
     * with thisWeek and the receiver, across configuration changes, so onCreate does not run again
     * on rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            thisWeek = DateCalculation.thisWeek(getActivity());
            // E.g. week 7 gives 7 % 2 == 1, so dangshuang becomes 1.
            if (thisWeek % 2 == 0) {
                dangshuang = 2;
            } else {
                dangshuang = 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        setRetainInstance(true);
    }

    /**
     * Runs on each view creation, including after a rotation of this retained fragment, so views,
     * adapters and the activity field are rebuilt every time.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        TextView title_today_info = view.findViewById(R.id.title_today_info);


        mCollapsingToolbarLayout = view.findViewById(R.id.collapsing_toolbar);

        simpleDraweeView = view.findViewById(R.id.bottom_image);
        Uri uri = Uri.parse("asset://com.example.classschedule/bottom.png");
        // setAutoPlayAnimations makes Fresco start any animation in the image without a further
        // call.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
        simpleDraweeView.setController(controller);


        sectionNumber = view.findViewById(R.id.title_section_number);

        // The cast requires the host to be MainActivity; the field is later read by
        // onCreateLoader, the header click handler and SyncNewTask.
        activity = (MainActivity) getActivity();

        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // 如果是星期天的话，实际上应该是7，而不是1，所以判断以下
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            week = 7;
        } else {
            //  减1保证day为1-6
            week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        }

        //今天是周几的判断 注意 ： Calendar.DAY_OF_WEEK返回为7时 是星期六
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                title_today_info.setText("Sunday");
                break;
            case Calendar.MONDAY:
                title_today_info.setText("Monday");
                break;
            case Calendar.TUESDAY:
                title_today_info.setText("Tuesday");
                break;
            case Calendar.WEDNESDAY:
                title_today_info.setText("Wednesday");
                break;
            case Calendar.THURSDAY:
                title_today_info.setText("Thursday");
                break;
            case Calendar.FRIDAY:
                title_today_info.setText("Friday");
                break;
            case Calendar.SATURDAY:
                title_today_info.setText("Saturday");
                break;
            // Not reached for values of Calendar.DAY_OF_WEEK, which always lie between 1 and 7.
            default:
                title_today_info.setText("未知");
                break;
        }

        // show_week is a format string filled with thisWeek, which shows 0 if onCreate could not
        // compute the week.
        String str = String.format(getResources().getString(R.string.show_week), thisWeek);
        TextView title_this_week = view.findViewById(R.id.title_this_week);
        title_this_week.setText(str);

        mRecyclerView = view.findViewById(R.id.today_recyclerView);
        mNewRecyclerView = view.findViewById(R.id.new_recyclerView);
        mSchoolNewRecyclerView = view.findViewById(R.id.school_new_recyclerView);

        // Each RecyclerView gets its own LayoutManager, as one instance cannot be attached to two
        // lists.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager LayoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager LayoutManager2 = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mNewRecyclerView.setLayoutManager(LayoutManager1);
        mSchoolNewRecyclerView.setLayoutManager(LayoutManager2);
        //禁止滚动，进而启动平滑滚动
        mNewRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setNestedScrollingEnabled(false);
        mSchoolNewRecyclerView.setNestedScrollingEnabled(false);

        //课程的adapter
        courseTodayAdapter = new CourseTodayAdapter(getActivity(), this);
        //最新动态的adapter
        newsAdapter = new NewsAdapter(getContext(), this ,5);
        //院系动态的adapter
        schoolNewAdapter = new NewWithImageAdapter(getContext(), this);

        //今日课程
        mRecyclerView.setAdapter(courseTodayAdapter);
        //最新动态
        mNewRecyclerView.setAdapter(newsAdapter);
        mSchoolNewRecyclerView.setAdapter(schoolNewAdapter);

        // The three section headers share this fragment as their listener, and onClick(View) tells
        // them apart by view id.
        ConstraintLayout constraintLayout = view.findViewById(R.id.title_today_course);
        constraintLayout.setOnClickListener(this);
        ConstraintLayout title_new = view.findViewById(R.id.title_new);
        title_new.setOnClickListener(this);
        ConstraintLayout title_school_new = view.findViewById(R.id.title_school_new);
        title_school_new.setOnClickListener(this);

        //加载数据
        getActivity().getSupportLoaderManager().initLoader(ID_TODAY_COURSE_LOADER, null, this);
        // This loader feeds no list; its delivery sets the toolbar title and registers the network
        // receiver.
        getActivity().getSupportLoaderManager().initLoader(ID_GET_DEPARTMENT, null, this);
        getActivity().getSupportLoaderManager().initLoader(ID_NEW_LOADER, null, this);
        getActivity().getSupportLoaderManager().initLoader(ID_SCHOOL_NEW_LOADER, null, this);
        return view;
    }

    /**
     * Builds a CursorLoader for each id, with the activity field as context and selections joined
     * from strings: course rows whose course_week equals today's weekday number, all user-info
     * rows, and news rows by type. E.g. on a Wednesday the course selection is course_week=3.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        Uri uri;
        switch (id) {

            case ID_TODAY_COURSE_LOADER:
                uri = ClassScheduleContract.CourseEntry.CONTENT_COURSE_URI;
                return new CursorLoader(activity,
                        uri,
                        null,
                        "course_week=" + week,
                        null,
                        null);
            case ID_GET_DEPARTMENT:
                uri = ClassScheduleContract.UserInfoEntry.CONTENT_COURSE_URI;
                return new CursorLoader(activity,
                        uri,
                        null,
                        null,
                        null,
                        null);
            case ID_NEW_LOADER:
                uri = ClassScheduleContract.NewEntry.CONTENT_URI;
                return new CursorLoader(activity, uri, null, "type=" + TYPE_NEW, null, null);
            case ID_SCHOOL_NEW_LOADER:
                uri = ClassScheduleContract.NewEntry.CONTENT_URI;
                return new CursorLoader(activity, uri, null, "type=" + TYPE_NEW_WITH_IMG, null, null);
            default:
                // Any other id means a caller passed an id this switch does not know, since only
                // the four ids above are given to initLoader.
                throw new RuntimeException("Loader Not Implemented: " + id);
        }
    }

    /**
     * Runs on the main thread each time a loader delivers, which includes a redelivery when
     * initLoader finds an existing loader that already holds data; every branch reads columns by
     * fixed index.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The department branch reads column 6 of the first user-info row; a new account has none.
        cursor.moveToFirst(); //游标置首

        switch (loader.getId()) {
            case ID_TODAY_COURSE_LOADER:
                //今日课程，以课时而非详细课程为单位
                todayViewBeen = new Vector<>();
                // Column 9 goes with thisWeek to GetWeekNumber.getShowWeekNumber, which decides
                // whether the row applies in this week; column 12 is the odd/even flag, and
                // columns 0, 2, 11 and 13 are copied into the bean.
                Log.d("getCount", cursor.getCount() + "");
                for (int i = 0; i < cursor.getCount(); i++) {

                    if (GetWeekNumber.getShowWeekNumber(cursor.getString(9), thisWeek)) {
                        //单双周的处理
                        int indexIsDouble = cursor.getInt(12);
                        // Flag 0 keeps the row in every week, 1 only in odd weeks and 2 only in
                        // even weeks; e.g. in week 8 a row with flag 1 is dropped and one with
                        // flag 2 is kept, and any other flag value drops the row.
                        if ((indexIsDouble == 1 && thisWeek % 2 == 1) || (indexIsDouble == 2 && thisWeek % 2 != 1) || indexIsDouble == 0) {
                            TodayViewBean todayViewBean = new TodayViewBean(cursor.getInt(0), cursor.getString(2), cursor.getString(11), cursor.getString(13));
                            todayViewBeen.add(todayViewBean);
                        }
                    }
                    // The loop counts rows rather than testing moveToNext, so it depends on the
                    // moveToFirst at the top of the method.
                    cursor.moveToNext();
                }

                if (todayViewBeen == null) {
                    courseTodayAdapter.swapData(null);
                } else {

                    //把节次最早的课程移到最前
                    if (todayViewBeen.size() >= 1) {
                        // A section string starts with a number before a dash, e.g. "3-4" parses
                        // as 3; a section without a leading integer makes parseInt throw
                        // NumberFormatException.
                        int current = Integer.parseInt(todayViewBeen.get(0).getSection().split("-")[0]);
                        for (int i = 1; i < todayViewBeen.size(); i++) {
                            int section = Integer.parseInt(todayViewBeen.get(i).getSection().split("-")[0]);
                            if (section < current) {
                                //交换值
                                TodayViewBean needSort = todayViewBeen.get(i);
                                todayViewBeen.removeElementAt(i);
                                todayViewBeen.add(0, needSort);
                                //当前变成了0
                                current = Integer.parseInt(todayViewBeen.get(0).getSection().split("-")[0]);
                                // With the loop's i++, the scan goes on at index 2: index 1 now
                                // holds the old front, which starts later than the new one, so it
                                // needs no check.
                                i = 1;

                            }
                        }
                    }
                    courseTodayAdapter.swapData(todayViewBeen);
                }

                //显示课程数量：
                String str = String.format(getResources().getString(R.string.show_section), todayViewBeen.size());
                // show_section is filled with the number of periods kept, e.g. 0 on a day with no
                // matching rows.
                sectionNumber.setText(str);

                break;
            case ID_GET_DEPARTMENT:
                //显示学生的所在院系
                if (!cursor.moveToFirst()) break;
                // The toolbar title uses the department with its spaces removed, while the sync
                // below receives the column value unchanged.
                String so = cursor.getString(6).replace(" ", "");
                mCollapsingToolbarLayout.setTitle(so + "   ");
                mCollapsingToolbarLayout.setCollapsedTitleTextColor(getActivity().getResources().getColor(R.color.colorTextPrimary));
                //网络变化时后台更新最新动态

                // Column 6 is read now: the loader closes this cursor when it delivers new data or
                // is reset, and the network may change after that.
                String department = cursor.getString(6);
                // Each network change builds a new SyncNewTask, because an AsyncTask instance can
                // be executed only once.
                networkChange = () -> {
                    syncNewTask = new SyncNewTask(department);
                    syncNewTask.execute();
                };
                // A new delivery (a rotation, changed student info) replaces the receiver of the
                // previous one.
                if (receiver != null) {
                    getActivity().getApplicationContext().unregisterReceiver(receiver);
                }
                receiver = new MyNetworkReceiver(networkChange);

                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // The receiver is registered on the application, which outlives each activity
                // this retained fragment serves, and is unregistered from it in onDestroy.
                getActivity().getApplicationContext().registerReceiver(receiver,filter);

                break;

            case ID_NEW_LOADER:
                // The loader still owns this cursor and closes it when it delivers a newer one.
                newsAdapter.swapCursor(cursor);
                break;
            //院系动态
            case ID_SCHOOL_NEW_LOADER:
                // Rows of TYPE_NEW_WITH_IMG go to the adapter that shows images.
                schoolNewAdapter.swapCursor(cursor);
                break;

        }
    }


    /**
     * 点击今日课程的子条目，打开课程详情
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(long courseId) {
        // The course is passed as an id-specific content URI in the intent's data, not as an
        // extra.
        Intent intent = new Intent(getContext(), DetailActivity.class);
        Uri uriForDateClicked = ClassScheduleContract.CourseEntry.buildCourseUriWithId(courseId);
        intent.setData(uriForDateClicked);
        getActivity().startActivity(intent);
    }

    /**
     * Called by both news adapters with the item's url and type; only TYPE_NEW gets the first
     * title and every other type gets the second, while the url becomes the intent's data for
     * ToolsWebView.
     */
    @Override
    public void onClick(String url, String type) {
        Intent intent = new Intent(getContext(), ToolsWebView.class);
        if (type.equals(TYPE_NEW)) {
            intent.putExtra(TAG_TOOLS, "学院动态");
        } else {
            intent.putExtra(TAG_TOOLS, "学校动态");
        }
        Uri uriForDateClicked = Uri.parse(url);
        intent.setData(uriForDateClicked);

        getActivity().startActivity(intent);
    }

    /**
     * 页面的标题的点击事件处理
     *
     * @param view 点击的view
     */
    @Override
    public void onClick(View view) {

        Intent intentAll;
        switch (view.getId()) {
            //今日的课程页面
            case R.id.title_today_course:
                // Switches tabs inside MainActivity by showing the schedule fragment and hiding
                // the other two, then selects navigation tab 1 so the bar matches.
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.show(activity.classScheduleFragment).hide(activity.homeFragment).hide(activity.infoFragment).commitAllowingStateLoss();//跳转到避免状态丢失时的commit
                activity.navigation.selectTab(1);
                //课程表页面
                break;

            case R.id.title_new:
                //点击跳转到全部新闻页面
                intentAll = new Intent(getActivity(), AllNewActivity.class);
                intentAll.putExtra(TAG_TYPE, "news");
                startActivity(intentAll);
                break;

            case R.id.title_school_new:
                //点击跳转到全部学校新闻页面
                intentAll = new Intent(getActivity(), AllNewActivity.class);
                intentAll.putExtra(TAG_TYPE, "school_news");
                startActivity(intentAll);
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Because the fragment is retained, this runs only when it is finished for good, not on a
     * rotation; the receiver is unregistered from the same application context it was registered
     * on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //关闭BroadcastReceiver
        if (receiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(receiver);
        }
    }


    /**
     * An inner, non-static class, so each task holds this fragment; title is the department string
     * captured when the receiver was built.
     */
    @SuppressLint("StaticFieldLeak")
    public class SyncNewTask extends AsyncTask<Void, Void, Void> {

        String title;

        SyncNewTask(String title){
            this.title = title;
        }

        @Override
        protected Void doInBackground(Void... params) {
            //更新新闻动态页面
            Log.d("SyncNewTask","SyncNewTask");
            // The activity field, as getActivity() is null once the user has left the screen.
            NetworkUtils.getNewsResponse(title, "", activity.getContentResolver());
            //更新学校新闻并存储
            NetworkUtils.getSchoolNewsResponse("", activity.getContentResolver());
            NetworkUtils.getNewsWithImageResponse(activity.getContentResolver());
            return null;
        }

        @Override
        protected void onPostExecute(Void next) {
            syncNewTask = null;
            // Once the user has left the screen, the stored news show when it opens again.
            if (getActivity() == null) return;
            // initLoader creates a loader only when none exists with that id; a loader that
            // already exists is reused, not restarted.
            getActivity().getSupportLoaderManager().initLoader(ID_NEW_LOADER, null, HomeFragment.this);
            getActivity().getSupportLoaderManager().initLoader(ID_SCHOOL_NEW_LOADER, null, HomeFragment.this);
        }
    }
}
