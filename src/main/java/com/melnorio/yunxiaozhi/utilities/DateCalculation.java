/*
 * Computes the current teaching week from a saved term-start date and fills a week header with a
 * month label and seven day labels, marking today's column. thisWeek parses the saved date into
 * the static START_SCHOOL_DAY, which setDateAndMonth reads, so thisWeek must have run at least
 * once before setDateAndMonth is called. The constructor binds the header views and records the
 * current time in the static mDate.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateCalculation {
    private View view;              //中央view
    private TextView[] dateViews;   //顶部日期TextView数组
    /**
     * Static, so the most recently constructed instance sets it for all of them.
     */
    private static Date mDate;      //今天的日期，月日
    private static Date START_SCHOOL_DAY;
    private ConstraintLayout[] weekCon;
    private Context mContext;
    private static final long MILLISECOND_ON_DAY = 24 * 60 * 60 * 1000;
    private static final String SCHOOL_DATE = "school_date";

    /**
     * The view must contain the month label, the seven date labels and the seven day containers
     * looked up in findView.
     */
    public DateCalculation(Context mContext , View view){
        this.mContext = mContext;
        this.view = view;
        dateViews = new TextView[8];
        weekCon = new ConstraintLayout[7];
        findView();
        mDate = new Date();             //今天的日期
    }

    /*根据保存的开学日期计算本周是第几周*/
    public static int thisWeek(Context context) throws ParseException {
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        //"yyyy-MM-dd"开学时间格式,以周一为准

        SharedPreferences schoolDate= context.getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        // The start date is read from the "MyPre" preferences under key school_date, with a
        // built-in fallback; it must parse as yyyy-MM-dd or ParseException propagates.
        String startDay = schoolDate.getString(SCHOOL_DATE,"2017-09-04");

        START_SCHOOL_DAY = formatter1.parse(startDay);//开学时间
        Date date = new Date();//系统当前时间
        // Days elapsed divided by 7, plus 1: the start day through day 6 is week 1, and day 10
        // gives 10 / 7 + 1 = 2. Division truncates toward zero, so less than seven days before the
        // start also gives week 1.
        return (int)((date.getTime()-START_SCHOOL_DAY.getTime())/ MILLISECOND_ON_DAY /7+1);  /*当前时日期-开学时日期 +1 =相隔周*/
    }

    @SuppressLint("SetTextI18n")
    //输入周次，设置周顶部日期
    public void setDateAndMonth(long week) {
        long mWeek = week;        //获取选中展开的周
        // Week n starts (n - 1) * 7 days after the term start, so week 1 is the start date itself
        // and week 3 starts fourteen days later.
        long targetWeek = START_SCHOOL_DAY.getTime() + (mWeek - 1) * 7
                * MILLISECOND_ON_DAY;  //选定周开始时间

        Date targetDate = new Date(targetWeek);      //当前选定周开始时间
        Calendar theDate = Calendar.getInstance();   //日历对象theDate

        String day_format = mContext.getResources().getString(R.string.show_day);   //获取相应天格式

        theDate.setTime(targetDate);              //将theDate设置为当前选定周时间

        String month_format = mContext.getResources().getString(R.string.show_month);   //获取月格式

        SimpleDateFormat sdf = new SimpleDateFormat("dd");//计算本周是几月几号

        // Calendar.MONTH counts from 0, hence the + 1 in the month label.
        String targetMonth = String.format(month_format,(theDate.get(Calendar.MONTH) + 1) + "");     //本周月
        String targetDay = String.format(day_format, sdf.format(targetDate));                        //本周天

        /*下一天的日期*/
        long nextDate = targetDate.getTime() + MILLISECOND_ON_DAY;
        // Each following day is the week start plus k whole days; formatDate may put a month label
        // in place of the day number.
        String nextDay = formatDate(day_format, new Date(nextDate));

        /*下下一天的日期*/
        final long nextDate2 = targetDate.getTime() + 2 * MILLISECOND_ON_DAY;
        String nextDay2 = formatDate(day_format, new Date(nextDate2));

        /*下下下一天的日期*/
        final long nextDate3 = targetDate.getTime() + 3 * MILLISECOND_ON_DAY;
        String nextDay3 = formatDate(day_format, new Date(nextDate3));

        /*下下下下天的日期*/
        final long nextDate4 = targetDate.getTime() + 4 * MILLISECOND_ON_DAY;
        String nextDay4 = formatDate(day_format, new Date(nextDate4));

        /*下下下下下天的日期*/
        final long nextDate5 = targetDate.getTime() + 5 * MILLISECOND_ON_DAY;
        String nextDay5 = formatDate(day_format, new Date(nextDate5));

        /*下下下下下下天的日期*/
        final long nextDate6 = targetDate.getTime() + 6 * MILLISECOND_ON_DAY;
        String nextDay6 = formatDate(day_format, new Date(nextDate6));

        dateViews[0].setText(targetMonth);
        dateViews[1].setText(targetDay);
        dateViews[2].setText(nextDay);
        dateViews[3].setText(nextDay2);
        dateViews[4].setText(nextDay3);
        dateViews[5].setText(nextDay4);
        dateViews[6].setText(nextDay5);
        dateViews[7].setText(nextDay6);

        // Only weeks up to 20 are marked, and only today's column changes: it gets colorPick when
        // the shown week is the current one and gray_200 otherwise.
        if(week <= 20) {
            theDate.setTime(mDate);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 matches the
            // weekCon indices set in findView, with Sunday at 0.
            int day_of_week = theDate.get(Calendar.DAY_OF_WEEK);    //mDate的周内日，周星期几
            try {
                if (week == thisWeek(mContext)) {
                    weekCon[day_of_week -1].setBackgroundColor(mContext.getResources().getColor(R.color.colorPick));    //标记当天
                } else {
                    weekCon[day_of_week - 1].setBackgroundColor(mContext.getResources().getColor(R.color.gray_200));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /*输入日期，若为某月1号且不是周一则返回月份，否则返回日期*/
    private String formatDate (String day_format,Date date){
        SimpleDateFormat format = new SimpleDateFormat("dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String day = format.format(date);
        // DAY_OF_WEEK - 1 equals 1 only on Monday, so the first of a month shows the month label
        // unless it is a Monday; e.g. a 1st falling on Wednesday gives 4 - 1 = 3 and returns the
        // month label.
        if(day.equals("01") && (calendar.get(Calendar.DAY_OF_WEEK)-1 != 1)){
            String month_format = mContext.getResources().getString(R.string.show_month);
            return String.format(month_format, (calendar.get(Calendar.MONTH)+1)+"");
        }
        return String.format(day_format, day);
    }

    /*寻找控制件*/
    private void findView() {
        dateViews[0] = view.findViewById(R.id.month);                     //月，设置本周月份
        dateViews[1] = view.findViewById(R.id.date1);                     /*日期view 设置本周日期*/
        dateViews[2] = view.findViewById(R.id.date2);
        dateViews[3] = view.findViewById(R.id.date3);
        dateViews[4] = view.findViewById(R.id.date4);
        dateViews[5] = view.findViewById(R.id.date5);
        dateViews[6] = view.findViewById(R.id.date6);
        dateViews[7] = view.findViewById(R.id.date7);

        // weekCon follows Calendar.DAY_OF_WEEK minus 1, so Sunday sits at index 0 and Monday to
        // Saturday at 1 to 6.
        weekCon[1] = view.findViewById(R.id.Con_monday);            //当前日期背景控件周一
        weekCon[2] = view.findViewById(R.id.Con_Tuesday);           //周二
        weekCon[3] = view.findViewById(R.id.Con_Wednesday);         //周三
        weekCon[4] = view.findViewById(R.id.Con_Thursday);          //周四
        weekCon[5] = view.findViewById(R.id.Con_Friday);            //周五
        weekCon[6] = view.findViewById(R.id.Con_Saturday);          //周六
        weekCon[0] = view.findViewById(R.id.Con_Sunday);            //周日
    }
}
