/*
 * Shows the weekly timetable built from two loaders on the content provider. Course rows become
 * CourseView cells placed in mRelativeLayout. Training-course rows become TrainCourseBean objects
 * that decide whether a button for this week's training appears. onCreateView computes the current
 * week, caps it, and stores it both in the static thisWeek and as show_week in the "MyPre"
 * preferences; the loader callbacks and the week dialog read these values. onStart shows the cells
 * and applies the chosen background, onStop hides them, and onDestroyView clears the layout and
 * destroys both loaders. The update button sends a four-character code, with the stored cookie and
 * view state, to CourseSyncUtils.
 */
package com.melnorio.yunxiaozhi.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.activity.MainActivity;
import com.melnorio.yunxiaozhi.bean.TrainCourseBean;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.sync.CourseSyncUtils;
import com.melnorio.yunxiaozhi.utilities.DateCalculation;
import com.melnorio.yunxiaozhi.utilities.ShowDialog;
import com.melnorio.yunxiaozhi.view.CourseView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

/**
 * A simple {@link Fragment} subclass.
 */
@SuppressLint("ValidFragment")
public class ClassScheduleFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {

    View view;
    Button button;
    /**
     * One entry per course row, rebuilt by each course load; the week dialog, onStart and onStop
     * use it. It stays null until the first non-empty load.
     */
    public CourseView[] courseViews;
    /**
     * Rebuilt by every training-course load, even when the table has no rows.
     */
    public TrainCourseBean[] trainCourses;
    ConstraintLayout monday;
    TextView one;
    /**
     * FileProvider authority used on Android 7.0 and later to build the background image Uri; back
     * holds the background preference read in onStart.
     */
    String authoriy = "com.melnorio.yunxiaozhi.activity.InfoActivity", back;
    RelativeLayout mRelativeLayout;
    SharedPreferences sharedPreferences;
    private final static String SHOW_WEEK = "show_week";
    private final static String _VIEWSTATE = "_VIEWSTATE";
    private final static String COOKIE = "cookie";
    private final static String SHOW_BACKGROUND = "background";
    /**
     * Both are recomputed on every onStart from the background preference.
     */
    private File backImage;
    private Uri imageUri;
    //加载课程的Loader的id
    private static final int ID_COURSE_LOADER = 44;
    //加载实训课程的Loader的id
    private static final int ID_TRAIN_COURSE_LOADER = 55;
    /**
     * Measured width of the Monday column, passed to each CourseView as its cell width.
     */
    int width;
    Button updateCourseBtn;
    ConstraintLayout container_image;
    private ConstraintLayout selectWeek;

    DateCalculation dateCalculation;

    public ClassScheduleFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加入这个语句，使得fragment在poll back后仍存在内存中
        setRetainInstance(true);
        Log.e("ClassScheduleFragment", "onCreate");
    }

    @SuppressLint("ShowToast")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("ClassScheduleFragment", "onCreateView");
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.class_schedule, container, false);
        sharedPreferences = getActivity().getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        button = view.findViewById(R.id.train_button);
        updateCourseBtn = view.findViewById(R.id.update_course_button);
        monday = view.findViewById(R.id.Con_monday);
        //更换背景
        container_image = view.findViewById(R.id.container);
        mRelativeLayout = view.findViewById(R.id.id_all_class);
        //下面三句话为获取课表中一个课程的宽度
        int widthSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                View.MeasureSpec.AT_MOST );
        int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1,
                View.MeasureSpec.AT_MOST );
        monday.measure(widthSpec, heightSpec);
        width = monday.getMeasuredWidth();
        // Its height is read when courses load and passed to each CourseView.
        one = view.findViewById(R.id.one);
        selectWeek = view.findViewById(R.id.select_week);

        try {
            // If DateCalculation throws ParseException, thisWeek keeps its previous value (0 on
            // first use) and show_week is not written.
            dateCalculation = new DateCalculation(getContext(), view);
            //获取今天是第几周
            thisWeek = DateCalculation.thisWeek(getActivity());
            // Any week above 19 is treated as week 20, also as the stored week to show.
            if (thisWeek > 19)
                thisWeek = 20;
            // Writing show_week here means a fresh view starts on the current week; onLoadFinished
            // reads this key, falling back to thisWeek.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(SHOW_WEEK, thisWeek);
            editor.apply();
            dateCalculation.setDateAndMonth(thisWeek);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TextView mTextViewWeek = view.findViewById(R.id.pick_week);
        // The resource is a format string that receives thisWeek for the week label.
        String week_number = getResources().getString(R.string.show_week);

        updateCourseBtn.setOnClickListener(view1 -> {
            View viewUpdateCourse;
            //把视图交给显示数据的dialog
            EditText checkCode;
            // The returned view holds the code field and becomes the dialog's content.
            viewUpdateCourse = ShowDialog.showUpdateCourse(getActivity());
            checkCode = viewUpdateCourse.findViewById(R.id.et_getting_check_code);
            //设置dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("更新课表");
            builder.setView(viewUpdateCourse);
            //确定按钮
            builder.setPositiveButton("确定", (dialogInterface, i) -> {
                // Only a code of four characters is sent. Shorter or longer codes only show a
                // toast.
                if (checkCode.getText().toString().length() == 4){
                    // Cookie and view state default to empty strings when none are stored. The
                    // cast requires the host activity to be MainActivity.
                    CourseSyncUtils.initializeCourse((MainActivity) getActivity(), checkCode.getText().toString(), sharedPreferences.getString(COOKIE, ""), sharedPreferences.getString(_VIEWSTATE, ""));
                }else{
                    Toast.makeText(getContext(), "验证码长度不符合", Toast.LENGTH_SHORT).show();
                }
            });
            builder.show();
        });


        //初始化显示周数的textview的值
        mTextViewWeek.setText(String.format(week_number, thisWeek));
        //选择周数的那个按钮
        selectWeek.setOnClickListener(view12 -> {
            // The arrays are passed as they are at click time, so they are null if no load has
            // finished yet.
            ShowDialog.onCreateWeekDialog(getActivity(),thisWeek,view, dateCalculation, courseViews, trainCourses).show();
        });


        // Loaders start with every new view, a saved state included, because onDestroyView
        // destroys them.
        getActivity().getSupportLoaderManager().initLoader(ID_COURSE_LOADER, null, this);
        // Both loaders are registered with the activity's LoaderManager and use this fragment as
        // callbacks.
        getActivity().getSupportLoaderManager().initLoader(ID_TRAIN_COURSE_LOADER, null, this);
        return view;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle loaderArgs) {
        Log.e("ClassScheduleFragment", "onCreateLoader + " + loaderId);
        // Both queries ask for every column with no selection or sort order, so the column indexes
        // in onLoadFinished depend on the provider's column order.
        switch (loaderId){
            case ID_COURSE_LOADER:
                Uri courseQueryUri = ClassScheduleContract.CourseEntry.CONTENT_COURSE_URI;
                return new CursorLoader(getActivity(),
                        courseQueryUri,
                        null,
                        null,
                        null,
                        null);
            case ID_TRAIN_COURSE_LOADER:
                Uri trainCourseQueryUri = ClassScheduleContract.TrainCourseEntry.CONTENT_COURSE_URI;
                return new CursorLoader(getActivity(),
                        trainCourseQueryUri,
                        null,
                        null,
                        null,
                        null);

                default:
                    // Any id other than the two loader ids is a programming error and throws.
                    throw new RuntimeException("Loader Not Implemented: " + loaderId);
        }
    }

    /**
     * Static, so it is shared by every instance and outlives the view; it starts at 0 until
     * onCreateView sets it.
     */
    static int thisWeek;
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        //获得想要显示周的课表,默认为今天是第几周的课表
        int showWeek = sharedPreferences.getInt("show_week", thisWeek);
        // A null cursor returns early and leaves the current cells and button as they are.
        if(cursor!=null){
            cursor.moveToFirst();
        }
        else{
            return;
        }
        switch (loader.getId()){
            case ID_COURSE_LOADER:
                Log.e("ClassScheduleFragment", "onLoadFinished + ID_COURSE_LOADER");
                int count = cursor.getCount();
                // An empty course table leaves the previous cells and courseViews in place; only a
                // non-empty result replaces them.
                if (count != 0) {
                    // A reload (after "update timetable") replaces the previous cells.
                    mRelativeLayout.removeAllViews();
                    courseViews = new CourseView[count];
                    for (int it = 0; it < count; it++) {
                        // Column 11 holds the section range. "3-4" gives sectionTime 4 - 3 + 1 = 2
                        // and startSection 2; a single "5" gives sectionTime 1 and startSection 4.
                        // A non-numeric part throws NumberFormatException.
                        String courseTime = cursor.getString(11);
                        String[] data = courseTime.split("-");
                        int sectionTime = 1;
                        if (data.length>1) {
                            sectionTime = (Integer.parseInt(data[1]) - Integer.parseInt(data[0])) + 1;
                        }
                        //原始数据从1开始，courseView需要将开始课节减一
                        int startSection = Integer.parseInt(data[0]) - 1;
                        // The displayed teacher text joins columns 2 and 13 with "@".
                        String teacher = cursor.getString(2) + "@" + cursor.getString(13);
                        int courseType = cursor.getInt(12);

                        // The week passed in is the stored show_week, not necessarily the current
                        // week.
                        courseViews[it] = new CourseView(getActivity(),
                                startSection,
                                sectionTime,
                                cursor.getInt(10),
                                teacher,
                                courseType,
                                showWeek,
                                cursor.getInt(0),
                                cursor.getString(1),
                                width,
                                one.getHeight());
                        courseViews[it].setShowWeekNumber(cursor.getString(9));//设置课程要显示的周数
                        // initView runs before showView for each new cell.
                        courseViews[it].initView();
                        courseViews[it].showView();
                        // Each view is added to mRelativeLayout here, removed on a reload and in
                        // onDestroyView.
                        mRelativeLayout.addView(courseViews[it]);
                        cursor.moveToNext();
                    }
                }
                break;
            case ID_TRAIN_COURSE_LOADER:
                Log.e("ClassScheduleFragment", "onLoadFinished + ID_TRAIN_COURSE_LOADER");
                // With zero rows trainCourses becomes an empty array, the loop below finds nothing
                // and the button stays hidden.
                int numebers = cursor.getCount();
                trainCourses = new TrainCourseBean[numebers];
                for (int it = 0; it < numebers; it++) {
                    trainCourses[it] = new TrainCourseBean(
                            cursor.getString(0),
                            cursor.getString(2),
                            cursor.getInt(3),
                            cursor.getString(4),
                            cursor.getString(5),
                            cursor.getString(7)
                    );
                    // Column 5 feeds both a constructor argument and the set of weeks the training
                    // course runs in.
                    trainCourses[it].setShowWeekNumber(cursor.getString(5));
                    cursor.moveToNext();
                }
                // Hidden first, then shown only if some training course runs in thisWeek (the
                // current week, not show_week). The first match wins and its bean is what the
                // button's dialog shows.
                button.setVisibility(View.GONE);
                for (TrainCourseBean ItemtrainCourses : trainCourses) {
                    if (ItemtrainCourses.getWeekNumber(thisWeek)) {
                        button.setVisibility(View.VISIBLE);
                        button.setOnClickListener(
                                view -> ShowDialog.showCustomizeDialog(
                                        ItemtrainCourses,
                                        getContext()
                                )
                        );
                        break;
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Nothing is released here; the cells are removed in onDestroyView.
        Log.e("ClassScheduleFragment", "onLoaderReset");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("ClassScheduleFragment", "onStart");
        // Re-shows the cells that onStop hid; the array itself was kept.
        if (courseViews != null) {
            for (CourseView courseView:courseViews) {
                courseView.showView();
            }
        }
        sharedPreferences = getActivity().getSharedPreferences("MyPre", Context.MODE_PRIVATE);
        // An empty value keeps the background unchanged. "local" loads local_background.jpg, "0"
        // uses plain gray, and any other value names a PNG in the external cache folder. A missing
        // file also leaves the background unchanged.
        back = sharedPreferences.getString(SHOW_BACKGROUND, "");
        Bitmap bitmap = null;
        switch (back){
            case "":
                break;
            case "local":
                //读取本地背景文件
                backImage = new File(getActivity().getExternalCacheDir(), "local_background.jpg");
                if(backImage.exists()){
                    //若Android的版本大于7.0,则使用FileProvider.getUriForFile()来生成Uri
                    //Uri.fromFile()是直接根据路径获取，文件私有化后外部无法访问
                    //但是直接利用Uri.fromFile(),会将本地的真实路径暴露给外部，在Android7.0之后被禁止
                    //此时调用；系统相机会报错android.os.FileUriExposedException: file:///storage/emulated/0/A/B.jpg exposed beyond app through Intent.getData()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(getActivity(), authoriy, backImage);
                    } else {
                        imageUri = Uri.fromFile(backImage);
                    }
                    // try-with-resources closes the stream after decoding; on IOException the
                    // bitmap stays null.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    container_image.setBackground(new BitmapDrawable(bitmap));
                    //把bitmap设置为课表背景
                }
                break;
            case "0":
                // The value "0" selects a plain gray background instead of an image.
                container_image.setBackgroundColor(getResources().getColor(R.color.gray_300));
                break;
            default:
                // For example, a stored value of "3" loads 3.png from the external cache folder.
                backImage = new File(getActivity().getExternalCacheDir(), back + ".png");
                if(backImage.exists()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(getActivity(), authoriy, backImage);
                    } else {
                        imageUri = Uri.fromFile(backImage);
                    }
                    try (InputStream in = getActivity().getContentResolver().openInputStream(imageUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    container_image.setBackground(new BitmapDrawable(bitmap));
                    //把bitmap设置为课表背景
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("ClassScheduleFragment", "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ClassScheduleFragment", "onDestroy");

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("ClassScheduleFragment", "onActivityCreated");
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("ClassScheduleFragment", "onSaveInstanceState");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing the layout means a recreated view starts empty, and the next course load fills
        // it again.
        mRelativeLayout.removeAllViews();
        Log.e("ClassScheduleFragment", "onDestroyView");
        // Destroying both loaders here makes initLoader in the next onCreateView create new ones,
        // which query again and deliver rows to the new view.
        getActivity().getSupportLoaderManager().destroyLoader(ID_COURSE_LOADER);
        getActivity().getSupportLoaderManager().destroyLoader(ID_TRAIN_COURSE_LOADER);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("ClassScheduleFragment", "onStop");
        // The cells are only hidden with unShowView; the array is kept for onStart.
        if (courseViews != null) {
            for (CourseView courseView:courseViews) {
                courseView.unShowView();
            }
        }
    }
}
