/*
 * Turns a JSON array of score records into one ContentValues row per element, in the same order,
 * copying seven string fields under identical column keys.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreJsonUtils {
    public static ContentValues[] getScoreContentValuesFromJson(String userScoreJsonStr) throws
            JSONException {
        JSONArray jsonArray = new JSONArray(userScoreJsonStr);
        ContentValues[] cv = new ContentValues[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject scoreObject = jsonArray.getJSONObject(i);
            // Every field is read with getString, so one missing key makes the whole call throw
            // JSONException and no partial array is returned; an empty JSON array gives a
            // zero-length result.
            String id = scoreObject.getString("user_id");
            String xueqi = scoreObject.getString("xueqi");
            String num = scoreObject.getString("num");
            String name = scoreObject.getString("name");
            String score = scoreObject.getString("score");
            String xuefen = scoreObject.getString("xuefen");
            String jidian = scoreObject.getString("jidian");
            ContentValues itemCourseValues = new ContentValues();
            itemCourseValues.put("user_id", id);
            itemCourseValues.put("xueqi", xueqi);
            itemCourseValues.put("num", num);
            itemCourseValues.put("name", name);
            itemCourseValues.put("score", score);
            itemCourseValues.put("xuefen", xuefen);
            itemCourseValues.put("jidian", jidian);
            cv[i] = itemCourseValues;
        }
        return cv;
    }
}
