/*
 * Parses a single user object and a single student-profile object into one-element ContentValues
 * arrays whose column keys match the JSON keys. getUserInfoContentValuesFromJson also copies the
 * student's department into the static field department, so that field holds the value from the
 * most recently parsed profile.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJsonUtils {
    /**
     * Written only by getUserInfoContentValuesFromJson; stays null until a profile has been
     * parsed.
     */
    public static String department;

    public static ContentValues[] getUserContentValuesFromJson(String userJsonStr) throws
            JSONException {
        // A length-one array, the same return shape the array-based parsers use.
        ContentValues[] cv = new ContentValues[1];
        JSONObject userJson = new JSONObject(userJsonStr);
        // Each getter throws JSONException on a missing key, so one absent field fails the whole
        // parse.
        String user_id = userJson.getString("user_id");
        String user_name = userJson.getString("user_name");
        String user_phone = userJson.getString("user_phone");
        String user_password = userJson.getString("user_password");
        String user_email = userJson.getString("user_email");
        String user_remark = userJson.getString("user_remark");
        String user_img = userJson.getString("user_img");
        // Registration time is read with getLong and stored as a long, unlike the string fields.
        long user_regTime = userJson.getLong("user_regTime");
        ContentValues itemUserValues = new ContentValues();
        itemUserValues.put("user_id", user_id);
        itemUserValues.put("user_name", user_name);
        itemUserValues.put("user_phone", user_phone);
        itemUserValues.put("user_password", user_password);
        itemUserValues.put("user_email", user_email);
        itemUserValues.put("user_remark", user_remark);
        itemUserValues.put("user_img", user_img);
        itemUserValues.put("user_regTime", user_regTime);
        cv[0] = itemUserValues;
        return cv;
    }

    public static ContentValues[] getUserInfoContentValuesFromJson(String userInfoStr) throws
            JSONException {
        ContentValues[] cv = new ContentValues[1];
        JSONObject userInfo = new JSONObject(userInfoStr);
        String user_id = userInfo.getString("user_id");
        String stu_id = userInfo.getString("stu_id");
        String stu_name = userInfo.getString("stu_name");
        String stu_sex = userInfo.getString("stu_sex");
        String stu_birth = userInfo.getString("stu_birth");
        // The JSON key stu_schoolday is read as an int and written back under the same key.
        int stu_school_day = userInfo.getInt("stu_schoolday");
        String stu_department = userInfo.getString("stu_department");
        String stu_major = userInfo.getString("stu_major");
        String stu_class = userInfo.getString("stu_class");
        String stu_teacher = userInfo.getString("stu_teacher");
        String stu_sign = userInfo.getString("stu_sign");
        String stu_hobby = userInfo.getString("stu_hobby");
        String stu_transNum = userInfo.getString("stu_transNum");
        // Assigned only after every field has been read, so a failed parse leaves the previous
        // department in place.
        department = stu_department;
        ContentValues itemCourseValues = new ContentValues();
        itemCourseValues.put("user_id", user_id);
        itemCourseValues.put("stu_id", stu_id);
        itemCourseValues.put("stu_name", stu_name);
        itemCourseValues.put("stu_sex", stu_sex);
        itemCourseValues.put("stu_birth", stu_birth);
        itemCourseValues.put("stu_schoolday", stu_school_day);
        itemCourseValues.put("stu_department", stu_department);
        itemCourseValues.put("stu_major", stu_major);
        itemCourseValues.put("stu_class", stu_class);
        itemCourseValues.put("stu_teacher", stu_teacher);
        itemCourseValues.put("stu_sign", stu_sign);
        itemCourseValues.put("stu_hobby", stu_hobby);
        itemCourseValues.put("stu_transNum", stu_transNum);
        cv[0] = itemCourseValues;
        return cv;
    }
}
