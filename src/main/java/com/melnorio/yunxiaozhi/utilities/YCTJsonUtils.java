/*
 * Converts JSON into ContentValues: a single object's four strings become a one-row array, and an
 * array of account objects becomes one row per element holding account and remark. Keys match the
 * JSON keys, and a missing key throws JSONException.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YCTJsonUtils {
    public static ContentValues[] getYCTContentValuesFromJson(String YCTJsonStr) throws
            JSONException {
        // Always returns exactly one row, with the values stored as strings under the same keys.
        ContentValues[] cv = new ContentValues[1];
        JSONObject YCTJson = new JSONObject(YCTJsonStr);
        String num = YCTJson.getString("num");
        String time = YCTJson.getString("time");
        String money = YCTJson.getString("money");
        String amount = YCTJson.getString("amount");
        ContentValues itemCourseValues = new ContentValues();
        itemCourseValues.put("num", num);
        itemCourseValues.put("time", time);
        itemCourseValues.put("money", money);
        itemCourseValues.put("amount", amount);
        cv[0] = itemCourseValues;
        return cv;
    }

    public static ContentValues[] getYCTAccountContentValuesFromJson(String YCTAccountJsonStr) throws
            JSONException {
        JSONArray jsonArray = new JSONArray(YCTAccountJsonStr);
        // Sized to the JSON array, so an empty array yields an empty result.
        ContentValues[] cv = new ContentValues[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject scoreObject = jsonArray.getJSONObject(i);
            String account = scoreObject.getString("account");
            String remark = scoreObject.getString("remark");
            ContentValues itemCourseValues = new ContentValues();
            itemCourseValues.put("account", account);
            itemCourseValues.put("remark", remark);
            cv[i] = itemCourseValues;
        }
        return cv;
    }
}
