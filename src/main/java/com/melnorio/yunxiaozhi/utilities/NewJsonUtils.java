/*
 * Turns a JSON array of news items into a ContentValues array in the same order, copying url,
 * title and date, plus img in the second method. Every row also gets a type entry set to the
 * caller's classtag, so all rows from one call share a category.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.content.ContentValues;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewJsonUtils {

    public static ContentValues[] getNewsContentValuesFromJson (String jsonData,String classtag) throws JSONException {

        // The text is parsed once and the result is sized from that array; "[]" yields an empty
        // array.
        JSONArray array = new JSONArray(jsonData);
        final ContentValues[] contentValues = new ContentValues[array.length()];   //存放json返回的结果

        for (int i =0; i<(array.length()); i++){
            JSONObject singleNews = array.getJSONObject(i);

            // A missing key throws JSONException, so the whole call fails rather than skipping one
            // item.
            String url = singleNews.getString("url");
            String title = singleNews.getString("title");
            String date = singleNews.getString("date");

            final ContentValues values = new ContentValues();
            values.put("type", classtag);
            values.put("url",url);
            values.put("title",title);
            values.put("date",date);

            contentValues[i] = values;
        }
        return contentValues;
    }

    public static ContentValues[] getNewsContentValuesWithImageFromJson (String jsonData,String classtag) throws JSONException {

        JSONArray array = new JSONArray(jsonData);
        final ContentValues[] contentValues = new ContentValues[array.length()];   //存放json返回的结果

        for (int i =0; i<(array.length()); i++){
            JSONObject singleNews = array.getJSONObject(i);

            String url = singleNews.getString("url");
            String title = singleNews.getString("title");
            String date = singleNews.getString("date");
            // Every item must carry img here; lists without images need the first method.
            String img = singleNews.getString("img");

            final ContentValues values = new ContentValues();
            values.put("type", classtag);
            values.put("url",url);
            values.put("title",title);
            values.put("date",date);
            values.put("img",img);

            contentValues[i] = values;
        }
        return contentValues;
    }
}
