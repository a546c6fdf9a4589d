/*
 * Converts JSON arrays of course records into ContentValues arrays, one entry per element in the
 * same order, with each field copied under its own key name. One method handles regular courses
 * with thirteen fields, the other practical-training courses with eight. Both parse the input text
 * twice, once just to size the result.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseJsonUtils {

    //将课程json数组转换为ContentValues数组
    public static ContentValues[] getCourseContentValuesFromJson (String jsonData) throws JSONException {
        // Both parses read the same text and so see the same length, so every slot is filled; "[]"
        // returns an empty array.
        final ContentValues[] contentValues =new ContentValues[new JSONArray(jsonData).length()];
        JSONArray array = new JSONArray(jsonData);

        for (int j =0; j<(array.length()); j++)
        {
            // getJSONObject throws if an element is not an object, and each typed getter throws on
            // a missing key, so one bad record aborts the whole conversion and no partial result
            // is returned.
            JSONObject singleCourse = array.getJSONObject(j);
            String course_num = singleCourse.getString("course_num");
            String course_name = singleCourse.getString("course_name");
            // Credit and hours are stored as doubles and course_week as an int; these getters also
            // accept numeric strings such as "2.5" but throw when the text is not a number.
            double course_credit = singleCourse.getDouble("course_credit");
            double course_hours = singleCourse.getDouble("course_hours");
            String course_category = singleCourse.getString("course_category");
            String course_method = singleCourse.getString("course_method");
            String course_teachMethod = singleCourse.getString("course_teachMethod");
            String course_teacher = singleCourse.getString("course_teacher");
            String course_weekly = singleCourse.getString("course_weekly");
            int course_week = singleCourse.getInt("course_week");
            String course_section = singleCourse.getString("course_section");
            String course_danshuang = singleCourse.getString("course_danshuang");
            String course_address = singleCourse.getString("course_address");

            final ContentValues values = new ContentValues();
            values.put("course_num", course_num);
            values.put("course_name", course_name);
            values.put("course_credit", course_credit);
            values.put("course_hours", course_hours);
            values.put("course_category", course_category);
            values.put("course_method", course_method);
            values.put("course_teachMethod", course_teachMethod);
            values.put("course_teacher", course_teacher);
            values.put("course_weekly", course_weekly);
            values.put("course_week", course_week);
            values.put("course_section", course_section);
            values.put("course_danshuang", course_danshuang);
            values.put("course_address", course_address);

            contentValues[j] = values;
        }
        return contentValues;
    }

    //将实训课程json数组转换为ContentValues数组
    public static ContentValues[] getTrainCourseContentValuesFromJson (String jsonData) throws JSONException {
        // The sizing, ordering and failure rules match the course method; course_id is read with
        // getInt, so a non-integer id fails the call.
        final ContentValues[] contentValues =new ContentValues[new JSONArray(jsonData).length()];
        JSONArray array = new JSONArray(jsonData);

        for (int j =0; j<(array.length()); j++)
        {
            JSONObject singleCourse = array.getJSONObject(j);
            int course_id = singleCourse.getInt("course_id");
            String class_name = singleCourse.getString("class_name");
            String train_name = singleCourse.getString("train_name");
            double train_credit = singleCourse.getDouble("train_credit");
            String train_class = singleCourse.getString("train_class");
            String train_weekly = singleCourse.getString("train_weekly");
            String train_address = singleCourse.getString("train_address");
            String train_teacher = singleCourse.getString("train_teacher");

            final ContentValues values = new ContentValues();
            values.put("course_id", course_id);
            values.put("class_name", class_name);
            values.put("train_name", train_name);
            values.put("train_credit", train_credit);
            values.put("train_class", train_class);
            values.put("train_weekly", train_weekly);
            values.put("train_address", train_address);
            values.put("train_teacher", train_teacher);

            contentValues[j] = values;

        }
        return contentValues;
    }

}
