/*
 * Flattens a JSON array of JSON arrays of attendance records into one ContentValues array, copying
 * the eight string fields of each record under the same keys. The outer array is walked twice. The
 * first pass only counts inner records so the result can be sized exactly, and the second fills it
 * in the same order. Input [[a,b],[c]] yields three entries: a, b, c.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceJsonUtils {

    public static ContentValues[] getAttendanceContentValuesFromJson (JSONArray array) throws JSONException {

        /*定义数组，保存数组部分的大小，长度为json数组之和*/
        int jsonSize=0;
        for (int i =0; i <array.length(); i++)
        {
            // Each outer element is re-parsed from its text form, so it must itself be a JSON
            // array; anything else throws JSONException.
            JSONArray array1 = new JSONArray(array.get(i).toString());
            for(int j =0; j <array1.length(); j++)
            {
                jsonSize+=1;
            }
        }
        final ContentValues[] contentValues = new ContentValues[jsonSize];   //存放json返回的结果

        // Write position across all inner arrays; it ends equal to jsonSize because both passes
        // visit the same elements.
        int it=0;
        for (int i =0; i <array.length(); i++){
            JSONArray array1 = new JSONArray(array.get(i).toString());
            for(int j =0; j <array1.length(); j++){
                JSONObject jsonObject = array1.getJSONObject(j);
                // getString throws JSONException when a key is missing, so one incomplete record
                // aborts the whole conversion.
                String user_id = jsonObject.getString("user_id");
                String xueqi = jsonObject.getString("xueqi");
                String course = jsonObject.getString("course");
                String teacher = jsonObject.getString("teacher");
                String zhouci = jsonObject.getString("zhouci");
                String jieci = jsonObject.getString("jieci");
                String date = jsonObject.getString("date");
                String reason = jsonObject.getString("reason");

                final ContentValues values = new ContentValues();
                values.put("user_id", user_id);
                values.put("xueqi", xueqi);
                values.put("course", course);
                values.put("teacher", teacher);
                values.put("zhouci", zhouci);
                values.put("jieci", jieci);
                values.put("date", date);
                values.put("reason", reason);
                contentValues[it] = values;
                it+=1;
            }
        }



        return contentValues;
    }
}
