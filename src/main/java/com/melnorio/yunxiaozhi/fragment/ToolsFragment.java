/*
 * Tools tab that turns each card tap into either a native screen (scores, attendance, transit
 * card) or ToolsWebView loaded with a page address and a title. In onCreateView it reads the class
 * name once, synchronously, from column 8 of the first user-info row; only the exam card uses it,
 * passed as a post parameter, and a toast appears instead when no row was found. The extra keys
 * are the contract with ToolsWebView, and TAG_TOOLS holds the same string as
 * InfoFragment.TAG_TOOLS.
 */
package com.melnorio.yunxiaozhi.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.activity.AttendanceActivity;
import com.melnorio.yunxiaozhi.activity.MainActivity;
import com.melnorio.yunxiaozhi.activity.ScoreActivity;
import com.melnorio.yunxiaozhi.activity.SetYCTActivity;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.webview.ToolsWebView;

/**
 * 实用工具 Fragment
 */
public class ToolsFragment extends Fragment implements View.OnClickListener {

    View view;
    public static final String TAG_TOOLS = "tools_title";    // Tools标题
    public static final String TAG_POST = "post";            // ToolsWebView 传递 班级
    public static final String TAG_POST_NAME = "post_name";  // ToolsWebView 传递 关键词

    MainActivity activity;
    ConstraintLayout queryScore, queryCET, queryRepair, queryYCT, queryAttendance, queryCalendar, queryAssess, queryExam;
    String className;

    public ToolsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes; className survives, but onCreateView
        // queries it again each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tools, container, false);
        activity = (MainActivity) getActivity();
        queryScore = view.findViewById(R.id.card_score);
        queryCET = view.findViewById(R.id.card_cet);
        queryRepair = view.findViewById(R.id.card_repair);
        queryYCT = view.findViewById(R.id.card_yct);
        queryAttendance = view.findViewById(R.id.card_attendance);
        queryCalendar = view.findViewById(R.id.card_calender);
        queryAssess = view.findViewById(R.id.card_assess);
        queryExam = view.findViewById(R.id.card_exam);

        queryScore.setOnClickListener(this);
        queryCET.setOnClickListener(this);
        queryRepair.setOnClickListener(this);
        queryYCT.setOnClickListener(this);
        queryAttendance.setOnClickListener(this);
        queryCalendar.setOnClickListener(this);
        queryAssess.setOnClickListener(this);
        queryExam.setOnClickListener(this);
        Uri uri = ClassScheduleContract.UserInfoEntry.CONTENT_COURSE_URI;
        // This query runs on the calling thread, not through a loader, and the cursor is closed
        // here before returning.
        Cursor cursor = activity.getContentResolver().query(uri,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Stays null when the table is empty, which makes the exam card show a toast
                // instead of opening a page.
                className = cursor.getString(8);
            }
            cursor.close();
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        // Built up front for the web-view cards; the score, attendance and transit-card cases use
        // intent1 and leave this one unused.
        Intent intent = new Intent(activity, ToolsWebView.class);
        Intent intent1;
        switch (view.getId()) {
            case R.id.card_repair:
                intent.setData(Uri.parse("http://weixin.baiyunu.edu.cn/wap/"));
                intent.putExtra(TAG_TOOLS, "报修");
                activity.startActivity(intent);
                break;

            case R.id.card_assess:
                intent.setData(Uri.parse("https://www.campus-app.example/app/query/assess/index.php"));
                intent.putExtra(TAG_TOOLS, "一键评教");
                activity.startActivity(intent);
                break;

            case R.id.card_score:
                intent1 = new Intent(getActivity(), ScoreActivity.class);
                activity.startActivity(intent1);
                break;

            case R.id.card_cet:
                intent.setData(Uri.parse("https://www.campus-app.example/app/query/cet/index.php"));
                intent.putExtra(TAG_TOOLS, "查询四六级");
                activity.startActivity(intent);
                break;

            case R.id.card_attendance:
                intent1 = new Intent(getActivity(), AttendanceActivity.class);
                activity.startActivity(intent1);
                break;

            case R.id.card_yct:
                intent1 = new Intent(activity, SetYCTActivity.class);
                activity.startActivity(intent1);
                break;

            case R.id.card_exam:
                if (className != null) {
                    intent.setData(Uri.parse("https://www.campus-app.example/app/exam/index.php"));
                    intent.putExtra(TAG_TOOLS, "考试安排");
                    // TAG_POST_NAME carries the literal parameter name "className" and TAG_POST
                    // carries its value, such as the stored class name.
                    intent.putExtra(TAG_POST_NAME, "className");
                    intent.putExtra(TAG_POST, className);
                    activity.startActivity(intent);
                } else
                    Toast.makeText(activity, "查询不到课表", Toast.LENGTH_SHORT).show();
                break;
            case R.id.card_calender:
                intent.setData(Uri.parse("http://msg.weixiao.qq.com/t/065c5d6dbaf9df28ce629a50a39c7700"));
                intent.putExtra(TAG_TOOLS, "查询校历");
                activity.startActivity(intent);
                break;

        }
    }
}
