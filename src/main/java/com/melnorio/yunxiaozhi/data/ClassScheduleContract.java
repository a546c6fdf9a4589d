package com.melnorio.yunxiaozhi.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class ClassScheduleContract {
    public static final String CONTENT_AUTHORITY = "provider.example.classschedule";
    /**
     * Every entry URI below extends this base with a single path segment.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_COURSE = "course";
    public static final String PATH_TRAIN_COURSE = "train_course";
    public static final String PATH_YCT_ACCOUNT = "yct_account";
    public static final String PATH_USER = "user";
    public static final String PATH_USER_INFO = "user_info";
    public static final String PATH_Attendance = "attendance";
    public static final String DATABASE_NAME = "class_schedule";
    public static final String PATH_YCT = "yct";
    public static final String PATH_NEW = "new";
    public static final String PATH_SCORE = "score";
    public static final class CourseEntry implements BaseColumns{
        public static final Uri CONTENT_COURSE_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COURSE).build();
        // 课程表的列名
        public static final String COURSE_TABLE_NAME="course";
        /**
         * The helper declares this column INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns its
         * values. It is "course_id", not the inherited BaseColumns._ID "_id".
         */
        public static final String COLUMN_COURSE_ID="course_id";
        public static final String COLUMN_COURSE_NUM="course_num";
        public static final String COLUMN_COURSE_NAME="course_name";
        public static final String COLUMN_COURSE_CREDIT="course_credit";
        public static final String COLUMN_COURSE_HOURS="course_hours";
        public static final String COLUMN_COURSE_CATEGORY="course_category";
        public static final String COLUMN_COURSE_METHOD="course_method";
        public static final String COLUMN_COURSE_TEACHMETHOD="course_teachMethod";
        public static final String COLUMN_COURSE_TEACHER="course_teacher";
        public static final String COLUMN_COURSE_WEEKLY="course_weekly";
        public static final String COLUMN_COURSE_WEEK="course_week";
        public static final String COLUMN_COURSE_SECTION="course_section";
        /**
         * The helper stores this as VARCHAR(1).
         */
        public static final String COLUMN_COURSE_DANSHUANG="course_danshuang";
        public static final String COLUMN_COURSE_ADDRESS="course_address";

        public static Uri buildCourseUriWithId(long courseId){
            return CONTENT_COURSE_URI.buildUpon().appendPath(Long.toString(courseId)).build();
        }
    }

    public static final class  TrainCourseEntry implements BaseColumns{
        /**
         * The field name CONTENT_COURSE_URI is reused from CourseEntry, but this URI ends in
         * /train_course.
         */
        public static final Uri CONTENT_COURSE_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TRAIN_COURSE).build();
        // 内训课程表的列名
        public static final String COURSE_TABLE_NAME="train_course";
        /**
         * The helper makes this column INTEGER PRIMARY KEY AUTOINCREMENT, while TrainCourseBean
         * keeps its course_id as a String.
         */
        public static final String COLUMN_COURSE_ID="course_id";
        /**
         * Held apart from train_class; the helper gives each column its own width, VARCHAR(50)
         * here and VARCHAR(20) there.
         */
        public static final String COLUMN_CLASS_NAME="class_name";
        public static final String COLUMN_TRAIN_NAME="train_name";
        public static final String COLUMN_TRAIN_CREDIT="train_credit";
        public static final String COLUMN_TRAIN_CLASS="train_class";
        public static final String COLUMN_TRAIN_WEEKLY="train_weekly";
        public static final String COLUMN_TRAIN_ADDRESS="train_address";
        public static final String COLUMN_TRAIN_TEACHER="train_teacher";


    }

    public static final class UserEntry implements BaseColumns{
        /**
         * The entries from CourseEntry through UserInfoEntry reuse the name CONTENT_COURSE_URI and
         * all of them reuse COURSE_TABLE_NAME. Each field still holds that entry's own path and
         * table name, here "user".
         */
        public static final Uri CONTENT_COURSE_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER).build();
        // 用户表的列明
        public static final String COURSE_TABLE_NAME="user";
        /**
         * The helper declares user_id as VARCHAR(15) with no key, so the schema allows several
         * rows with the same user_id.
         */
        public static final String COLUMN_USER_ID="user_id";
        public static final String COLUMN_USER_NAME="user_name";
        public static final String COLUMN_USER_PHONE="user_phone";
        public static final String COLUMN_USER_PASSWORD="user_password";
        public static final String COLUMN_USER_EMAIL="user_email";
        public static final String COLUMN_USER_REMARK="user_remark";
        public static final String COLUMN_USER_IMG="user_img";
        public static final String COLUMN_USER_REGTIME="user_regTime";

        /**
         * Takes a long, so the id segment is always digits with an optional sign, while the
         * user_id column itself is text.
         */
        public static Uri buildUserUriWithId(long userId){
            return CONTENT_COURSE_URI.buildUpon().appendPath(Long.toString(userId)).build();
        }
    }

    public static final class  UserInfoEntry implements BaseColumns{
        public static final Uri CONTENT_COURSE_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_INFO).build();
        // 学生信息表的列名
        public static final String COURSE_TABLE_NAME="user_info";
        public static final String COLUMN_USER_ID="user_id";
        public static final String COLUMN_STU_ID="stu_id";
        public static final String COLUMN_STU_NAME="stu_name";
        public static final String COLUMN_STU_SEX="stu_sex";
        public static final String COLUMN_STU_BIRTH="stu_birth";
        public static final String COLUMN_STU_SCHOOLDAY="stu_schoolday";
        public static final String COLUMN_STU_DEPARTMENT="stu_department";
        public static final String COLUMN_STU_MAJOR="stu_major";
        public static final String COLUMN_STU_CLASS="stu_class";
        public static final String COLUMN_STU_TEACHER="stu_teacher";
        public static final String COLUMN_STU_SIGN="stu_sign";
        public static final String COLUMN_STU_HOBBY="stu_hobby";
        public static final String COLUMN_STU_TRANSNUM="stu_transNum";
        /**
         * Same name as UserEntry.buildUserUriWithId, but this one appends the id to the user_info
         * URI.
         */
        public static Uri buildUserUriWithId(long userId){
            return CONTENT_COURSE_URI.buildUpon().appendPath(Long.toString(userId)).build();
        }
    }


    public static final class AttendanceEntry implements BaseColumns {
        /**
         * From here on the URI field is named CONTENT_URI; YCTEntry uses CONTENT_YCT_URI instead.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_Attendance).build();
        // 考勤表的列名
        public static final String COURSE_TABLE_NAME="attendance";
        public static final String COLUMN_USER_ID="user_id";
        public static final String COLUMN_ATTENDANCE_XUEQI="xueqi";
        public static final String COLUMN_ATTENDANCE_COURSE="course";
        public static final String COLUMN_ATTENDANCE_TEACHER="teacher";
        public static final String COLUMN_ATTENDANCE_ZHOUCI="zhouci";
        public static final String COLUMN_ATTENDANCE_JIECI="jieci";
        public static final String COLUMN_ATTENDANCE_DATE="date";
        public static final String COLUMN_ATTENDANCE_REASON="reason";
        public static Uri buildUriWithId(long id){
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }
    }

    public static final class ScoreEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SCORE).build();
        public static final String COURSE_TABLE_NAME="score";
        /**
         * Despite the constant's name, this maps to the "user_id" column, so score rows are tied
         * to a user and carry no id of their own.
         */
        public static final String COLUMN_SCORE_ID="user_id";
        public static final String COLUMN_SCORE_XUEQI="xueqi";
        public static final String COLUMN_SCORE_NUM="num";
        public static final String COLUMN_SCORE_NAME="name";
        public static final String COLUMN_SCORE_SCORE="score";
        public static final String COLUMN_SCORE_XUEFEN="xuefen";
        public static final String COLUMN_SCORE_JIDIAN="jidian";
        public static Uri buildUriWithId(long id){
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }
    }



    //一卡通账户信息
    public static final class YctAccountEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_YCT_ACCOUNT).build();
        public static final String COURSE_TABLE_NAME="yct_account";
        /**
         * Same value as the inherited BaseColumns._ID.
         */
        public static final String COLUMN_ID="_id";
        public static final String COLUMN_YCT_ACCOUNT="account";
        public static final String COLUMN_YCT_REMARK="remark";
        public static Uri buildUriWithId(long id){
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }

    }



    public static final class YCTEntry implements BaseColumns{
        public static final Uri CONTENT_YCT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_YCT).build();
        // 一卡通信息表的列明
        public static final String COURSE_TABLE_NAME="yct";
        /**
         * The helper stores num as VARCHAR(15) and amount as INTEGER, while money and time are
         * text columns.
         */
        public static final String COLUMN_YCT_NUM="num";
        public static final String COLUMN_YCT_MONEY="money";
        public static final String COLUMN_YCT_TIME="time";
        public static final String COLUMN_YCT_AMOUNT="amount";

        public static Uri buildUriWithId(long id){
            return CONTENT_YCT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }
    }



    public static final class NewEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NEW).build();
        public static final String COURSE_TABLE_NAME="new";
        /**
         * The helper makes "id" INTEGER PRIMARY KEY AUTOINCREMENT for the "new" table. It is not
         * BaseColumns._ID.
         */
        public static final String COURSE_NEW_ID="id";
        public static final String COURSE_NEW_TYPE="type";
        public static final String COURSE_NEW_URL="url";
        public static final String COLUMN_NEW_TITLE="title";
        public static final String COLUMN_NEW_DATE="date";
        public static final String COLUMN_NEW_IMG="img";
        public static Uri buildUriWithId(long id){
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }

    }

}
