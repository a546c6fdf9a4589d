/*
 * Creates and versions the app's local SQLite file. SQLiteOpenHelper calls onCreate once, when the
 * file holds no schema yet. onCreate issues one CREATE TABLE statement for each of eight tables,
 * building each statement from the table and column constants in ClassScheduleContract. When the
 * stored version is lower than DATABASE_VERSION, onUpgrade drops every table and then calls
 * onCreate again, so all locally stored rows are discarded rather than migrated. Constructing the
 * helper does not open the file; the first getReadableDatabase or getWritableDatabase call does.
 */
package com.melnorio.yunxiaozhi.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClassScheduleDbHelper extends SQLiteOpenHelper {

    /**
     * File name under the app's databases directory. Changing it opens a new, empty database
     * instead of renaming the existing file.
     */
    public static final String DATABASE_NAME="class_schedule.db";
    /**
     * Raising this number makes installs that have version 1 run onUpgrade on their next open,
     * which wipes every table.
     */
    private static final int DATABASE_VERSION=1;

    public ClassScheduleDbHelper(Context context){
        // The null factory means the platform's default cursors are used.
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }
    /**
     * SQLiteOpenHelper runs onCreate inside a transaction. If any execSQL below throws, none of
     * the tables are kept, and creation is tried again on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // 创建课程表的SQL语句
       final String SQL_CREATE_COURSE_TABLE="CREATE TABLE " + ClassScheduleContract.CourseEntry.COURSE_TABLE_NAME + " (" +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_NUM + " VARCHAR(20), " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_NAME + " VARCHAR(50), " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_CREDIT + " FLOAT, " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_HOURS + " FLOAT, " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_CATEGORY + " VARCHAR(20), " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_METHOD + " VARCHAR(20), " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_TEACHMETHOD + " VARCHAR(20), " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_TEACHER + " VARCHAR(8), " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_WEEKLY + " TEXT, " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_WEEK + " TINYINT, " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_SECTION + " VARCHAR(20), " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_DANSHUANG + " VARCHAR(1), " +
               ClassScheduleContract.CourseEntry.COLUMN_COURSE_ADDRESS + " VARCHAR(50));";
        // SQLite does not enforce VARCHAR lengths, so a teacher name longer than 8 characters is
        // still stored. FLOAT columns get REAL affinity and TINYINT gets INTEGER affinity.
        sqLiteDatabase.execSQL(SQL_CREATE_COURSE_TABLE);

        // 内训课的表
        final String SQL_CREATE_TRAIN_COURSE_TABLE = "CREATE TABLE " + ClassScheduleContract.TrainCourseEntry.COURSE_TABLE_NAME + " ("+
                ClassScheduleContract.TrainCourseEntry.COLUMN_COURSE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ClassScheduleContract.TrainCourseEntry.COLUMN_CLASS_NAME + " VARCHAR(50), " +
                ClassScheduleContract.TrainCourseEntry.COLUMN_TRAIN_NAME + " VARCHAR(50), " +
                ClassScheduleContract.TrainCourseEntry.COLUMN_TRAIN_CREDIT + " FLOAT, " +
                ClassScheduleContract.TrainCourseEntry.COLUMN_TRAIN_CLASS + " VARCHAR(20), " +
                ClassScheduleContract.TrainCourseEntry.COLUMN_TRAIN_WEEKLY + " TEXT, " +
                ClassScheduleContract.TrainCourseEntry.COLUMN_TRAIN_ADDRESS + " VARCHAR(50), " +
                ClassScheduleContract.TrainCourseEntry.COLUMN_TRAIN_TEACHER + " VARCHAR(8));";
        // Only course_id is keyed here; SQLite assigns it on insert when no value is given.
        sqLiteDatabase.execSQL(SQL_CREATE_TRAIN_COURSE_TABLE);

        final String SQL_CREATE_USER_TABLE = "CREATE TABLE " + ClassScheduleContract.UserEntry.COURSE_TABLE_NAME + " ("+
                ClassScheduleContract.UserEntry.COLUMN_USER_ID + " VARCHAR(15), " +
                ClassScheduleContract.UserEntry.COLUMN_USER_NAME + " VARCHAR(8), " +
                ClassScheduleContract.UserEntry.COLUMN_USER_PHONE + " VARCHAR(11), " +
                ClassScheduleContract.UserEntry.COLUMN_USER_PASSWORD + " VARCHAR(32), " +
                ClassScheduleContract.UserEntry.COLUMN_USER_EMAIL + " VARCHAR(32), " +
                ClassScheduleContract.UserEntry.COLUMN_USER_REMARK + " VARCHAR(255), " +
                ClassScheduleContract.UserEntry.COLUMN_USER_IMG +" VARCHAR(255), " +
                ClassScheduleContract.UserEntry.COLUMN_USER_REGTIME +" INTEGER);";
                // No primary key is declared, so inserting the same user_id twice keeps both rows,
                // each told apart only by SQLite's hidden rowid.
                sqLiteDatabase.execSQL(SQL_CREATE_USER_TABLE);



        final String SQL_CREATE_USER_INFO_TABLE = "CREATE TABLE " + ClassScheduleContract.UserInfoEntry.COURSE_TABLE_NAME + " ("+
                ClassScheduleContract.UserInfoEntry.COLUMN_USER_ID + " VARCHAR(15), " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_ID + " VARCHAR(15), " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_NAME + " VARCHAR(8), " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_SEX + " VARCHAR(2), " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_BIRTH + " DATE, " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_SCHOOLDAY + " INTEGER, " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_DEPARTMENT + " VARCHAR(50), " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_MAJOR + " VARCHAR(50), " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_CLASS + " VARCHAR(50), " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_TEACHER + " VARCHAR(8), " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_SIGN + " TEXT, " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_HOBBY + " VARCHAR(255), " +
                ClassScheduleContract.UserInfoEntry.COLUMN_STU_TRANSNUM +" VARCHAR(16));";
        // stu_birth is declared DATE, which SQLite gives NUMERIC affinity; there is no separate
        // date type.
        sqLiteDatabase.execSQL(SQL_CREATE_USER_INFO_TABLE);


        final String SQL_CREATE_YCT_TABLE = "CREATE TABLE " + ClassScheduleContract.YCTEntry.COURSE_TABLE_NAME + " ("+
                ClassScheduleContract.YCTEntry.COLUMN_YCT_NUM + " VARCHAR(15), " +
                ClassScheduleContract.YCTEntry.COLUMN_YCT_MONEY + " VARCHAR(55), " +
                ClassScheduleContract.YCTEntry.COLUMN_YCT_TIME + " VARCHAR(55), " +
                ClassScheduleContract.YCTEntry.COLUMN_YCT_AMOUNT +" INTEGER);";
        // money and time are text columns, so sorting on them compares strings rather than
        // numbers.
        sqLiteDatabase.execSQL(SQL_CREATE_YCT_TABLE);

        final String SQL_CREATE_NEW_TABLE = "CREATE TABLE " + ClassScheduleContract.NewEntry.COURSE_TABLE_NAME + " ("+
                ClassScheduleContract.NewEntry.COURSE_NEW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ClassScheduleContract.NewEntry.COURSE_NEW_TYPE + " VARCHAR(5), " +
                ClassScheduleContract.NewEntry.COURSE_NEW_URL + " VARCHAR(55), " +
                ClassScheduleContract.NewEntry.COLUMN_NEW_TITLE + " VARCHAR(55), " +
                ClassScheduleContract.NewEntry.COLUMN_NEW_DATE +" VARCHAR(55), " +
                ClassScheduleContract.NewEntry.COLUMN_NEW_IMG +" TEXT );";
        // The id is AUTOINCREMENT, so a deleted row's id is not handed out again to a later
        // insert.
        sqLiteDatabase.execSQL(SQL_CREATE_NEW_TABLE);

        final String SQL_CREATE_SCORE_TABLE = "CREATE TABLE " + ClassScheduleContract.ScoreEntry.COURSE_TABLE_NAME + " ("+
                ClassScheduleContract.ScoreEntry.COLUMN_SCORE_ID + " VARCHAR(20), "+
                ClassScheduleContract.ScoreEntry.COLUMN_SCORE_XUEQI + " VARCHAR(20), "+
                ClassScheduleContract.ScoreEntry.COLUMN_SCORE_NUM + " VARCHAR(30), "+
                ClassScheduleContract.ScoreEntry.COLUMN_SCORE_NAME + " VARCHAR(50), "+
                ClassScheduleContract.ScoreEntry.COLUMN_SCORE_SCORE + " VARCHAR(10), "+
                ClassScheduleContract.ScoreEntry.COLUMN_SCORE_XUEFEN + " VARCHAR(10), "+
                ClassScheduleContract.ScoreEntry.COLUMN_SCORE_JIDIAN + " VARCHAR(10) );";
        // score, xuefen and jidian are text columns. Numbers inserted into them are stored as
        // text, and ORDER BY score puts "9" after "10".
        sqLiteDatabase.execSQL(SQL_CREATE_SCORE_TABLE);

        final String SQL_CREATE_ATTENDANCE_TABLE = "CREATE TABLE " + ClassScheduleContract.AttendanceEntry.COURSE_TABLE_NAME + " ("+
                ClassScheduleContract.AttendanceEntry.COLUMN_USER_ID + " VARCHAR(20), "+
                ClassScheduleContract.AttendanceEntry.COLUMN_ATTENDANCE_XUEQI + " VARCHAR(50), "+
                ClassScheduleContract.AttendanceEntry.COLUMN_ATTENDANCE_COURSE + " VARCHAR(50), "+
                ClassScheduleContract.AttendanceEntry.COLUMN_ATTENDANCE_TEACHER + " VARCHAR(10), "+
                ClassScheduleContract.AttendanceEntry.COLUMN_ATTENDANCE_ZHOUCI + " VARCHAR(10), "+
                ClassScheduleContract.AttendanceEntry.COLUMN_ATTENDANCE_JIECI + " VARCHAR(10), "+
                ClassScheduleContract.AttendanceEntry.COLUMN_ATTENDANCE_DATE + " VARCHAR(20), "+
                ClassScheduleContract.AttendanceEntry.COLUMN_ATTENDANCE_REASON + " VARCHAR(20) );";
        // The last table created. The yct_account name from the contract has no CREATE statement
        // in this method.
        sqLiteDatabase.execSQL(SQL_CREATE_ATTENDANCE_TABLE);
}


    // 当数据库更新时
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // There are no foreign keys between these tables, so the drop order does not matter.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ClassScheduleContract.CourseEntry.COURSE_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ClassScheduleContract.TrainCourseEntry.COURSE_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ClassScheduleContract.UserEntry.COURSE_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ClassScheduleContract.UserInfoEntry.COURSE_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ClassScheduleContract.YCTEntry.COURSE_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ClassScheduleContract.NewEntry.COURSE_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ClassScheduleContract.ScoreEntry.COURSE_TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ClassScheduleContract.AttendanceEntry.COURSE_TABLE_NAME);
        // IF EXISTS lets this drop succeed even though onCreate never creates yct_account.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ClassScheduleContract.YctAccountEntry.COURSE_TABLE_NAME);
        // oldVersion and newVersion are not read, so every upgrade path ends in the same freshly
        // created, empty schema.
        onCreate(sqLiteDatabase);
    }
}
