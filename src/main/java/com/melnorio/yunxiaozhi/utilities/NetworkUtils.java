/*
 * Fetches a student's campus data from one HTTP backend and copies it into the app's content
 * provider. It also runs image and update-file operations against a Tencent COS bucket. The
 * blocking fetchers each build a fresh OkHttpClient and POST a form, most with an AppId token
 * derived from the user id and today's date. They then read the JSON reply, branch on its code
 * field, and replace or append rows through a ContentResolver; some also write keys into the MyPre
 * SharedPreferences. The four COS methods rebuild the static cos client and enqueue an
 * asynchronous request to getSignature.php, then pass the returned signature to a COS request and
 * report outcomes through logs or an Android Handler.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.tencent.cos.COSClient;
import com.tencent.cos.COSClientConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.DeleteObjectRequest;
import com.tencent.cos.model.GetObjectMetadataRequest;
import com.tencent.cos.model.GetObjectMetadataResult;
import com.tencent.cos.model.GetObjectRequest;
import com.tencent.cos.model.ListDirRequest;
import com.tencent.cos.model.ListDirResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.ICmdTaskListener;
import com.tencent.cos.task.listener.IDownloadTaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网访问网络类
 */
public class NetworkUtils {
    /**
     * Base URL for avatar downloads in checkImage. The user's image name is appended directly, so
     * the trailing slash here is the only separator between them.
     */
    private static final String USER_IMG_HOST = host("http://images.campus-app.example/user_imgs/");
    /**
     * Like USER_IMG_HOST, it is resolved through host() once, when the class loads, so
     * campus.server must be set before then to take effect. It has no path, so with the property
     * set it becomes the property value itself, and every endpoint path below starts with a slash
     * to join onto it.
     */
    public static final String MAIN_HOST = host("https://www.campus-app.example");
    public static final String ALL_XUEQI_SET = "all_xueqi";
    /**
     * Key in the MyPre preferences under which getSchoolDate stores the data field of its reply.
     */
    private static final String SCHOOL_DATE = "school_date";
    private static final String TAG = "NetworkUtils";
    /**
     * The four COS methods share this field. Each assigns a new client here before enqueueing, and
     * its callback reads the field only when the signature arrives. Overlapping calls therefore
     * all use whichever client the most recent of them built.
     */
    public static COSClient cos;
    static COSClientConfig config;
    /**
     * Type tags handed to NewJsonUtils with each batch: 1 from getNewsResponse, 2 from
     * getSchoolNewsResponse, 3 from getNewsWithImageResponse. All three batches go into the single
     * NewEntry URI.
     */
    private static final String TYPE_NEW = "1";
    private static final String TYPE_SCHOOL_NEW = "2";
    private static final String TYPE_NEW_WITH_IMG = "3";
    /**
     * Set as the bucket on every delete, upload, metadata and list request built below.
     */
    static final String bucket = "yunxiaozhi"; // bucket名称

    /**
     * Passed with peristenceId to each COSClient constructor in this class.
     */
    static String appid = "YOUR_APP_ID"; // APPID

    static String peristenceId = "YOUR_PERSISTENCE_ID";

    /**
     * 服务器地址：系统属性 campus.server 有值时，用它替换 url 的协议和主机（保留路径与参数）
     * */
    public static String host(String url) {
        // The property is read on every call. Null or empty returns url unchanged, so without the
        // property every address stays as written.
        String server = System.getProperty("campus.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return path < 0 ? server : server + url.substring(path);
    }

    /**
     * post请求   获取课表信息
     * */
    public static void getCourseResponse(String userID, ContentResolver mContentResolver){
        // Blocks the calling thread in call.execute(), so it has to run off the Android main
        // thread. IO and JSON failures are only printed; the caller gets no result and the tables
        // keep their old rows.
        OkHttpClient client = new OkHttpClient();
        // AppId is GetMD5.getMd5 of the user id, a fixed string and today's date as yyyy-MM-dd in
        // the device's default time zone. The token therefore changes whenever the local date
        // changes. The same formula is repeated in every method that sends AppId.
        String appID = GetMD5.getMd5(userID+"SALT_PLACEHOLDER"+new SimpleDateFormat("yyyy-MM-dd" ).format(new java.util.Date()));
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id",userID)
                .add("AppId", appID
                )
                .build();
        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/wx/getAllCourse.php")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        InputStream is = null;

        try {
            Response response = call.execute();
            is = response.body().byteStream();
            String courseStr = getStrFromInputSteam(is);
            Log.e("getCourseResponse", courseStr);

            try {
                Uri insertCourseUrl = ClassScheduleContract.CourseEntry.CONTENT_COURSE_URI;
                Uri insertTrainCourseUrl = ClassScheduleContract.TrainCourseEntry.CONTENT_COURSE_URI;
                // Expects data.course and data.train arrays. A missing key throws JSONException
                // before either delete runs, so a malformed reply never clears a table.
                JSONObject data = new JSONObject(courseStr);
                JSONObject dataObject = data.getJSONObject("data");
                ContentValues[] courseContentValues = CourseJsonUtils.getCourseContentValuesFromJson(dataObject.getJSONArray("course").toString());
                ContentValues[] trainCourseContentValues = null;
                JSONArray trainArray = dataObject.getJSONArray("train");
                // If the first train element is JSON null, its string form is "null", so
                // trainCourseContentValues stays null and the training table is left alone. An
                // empty train array makes get(0) throw, which also cancels the course update
                // below.
                if(!trainArray.get(0).toString().equals("null")){
                    trainCourseContentValues = CourseJsonUtils.getTrainCourseContentValuesFromJson(trainArray.toString());
                }
                // Delete then bulkInsert swaps the whole table. An empty parse result keeps the
                // old rows instead of wiping them.
                if (courseContentValues.length != 0) {
                    //更新课程表
                    mContentResolver.delete(insertCourseUrl, null, null);
                    mContentResolver.bulkInsert(insertCourseUrl, courseContentValues);
                }
                // The null check covers the case above where the train array was skipped.
                if (trainCourseContentValues != null && trainCourseContentValues.length != 0) {
                    mContentResolver.delete(insertTrainCourseUrl, null, null);
                    mContentResolver.bulkInsert(insertTrainCourseUrl, trainCourseContentValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * post请求   获取用户个人信息
     * */
    public static void getUserInfoResponse(String userID,ContentResolver mContentResolver){
        // Same request shape and AppId as getCourseResponse, sent to getInfo.php. The reply feeds
        // the UserInfoEntry table.
        OkHttpClient client = new OkHttpClient();

        String appID = GetMD5.getMd5(userID+"SALT_PLACEHOLDER"+new SimpleDateFormat("yyyy-MM-dd" ).format(new java.util.Date()));
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id",userID)
                .add("AppId"   ,appID)
                .build();
        Request request = new Request.Builder()
                .url(MAIN_HOST +"/yxz/api/getInfo.php")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        InputStream is = null;

        try {
            Response response = call.execute();
            is = response.body().byteStream();
            String userInfoStr = getStrFromInputSteam(is);
            try {
                JSONObject data = new JSONObject(userInfoStr);
                Log.d("user_id",userID);
                // getString returns a nested object as its JSON text. Re-parsing it accepts data
                // sent either as an object or as a JSON-encoded string.
                JSONObject dataObject = new JSONObject(data.getString("data"));
                Uri insertUserInfoUrl = ClassScheduleContract.UserInfoEntry.CONTENT_COURSE_URI;
                ContentValues[] userContentValues = UserJsonUtils.getUserInfoContentValuesFromJson(dataObject.toString());
                // Rows are replaced only when the parser yields at least one, so an empty data
                // object leaves the previous user info in place.
                if (userContentValues.length != 0) {
                    mContentResolver.delete(insertUserInfoUrl, null, null);
                    mContentResolver.bulkInsert(insertUserInfoUrl, userContentValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * post请求   获取用户信息
     * */
    public static void getUserResponse(String userID, ContentResolver mContentResolver){
        // Follows getUserInfoResponse step for step but calls getUser.php and fills the UserEntry
        // table.
        OkHttpClient client = new OkHttpClient();

        String appID = GetMD5.getMd5(userID+"SALT_PLACEHOLDER"+new SimpleDateFormat("yyyy-MM-dd" ).format(new java.util.Date()));

        RequestBody requestBody = new FormBody.Builder()
                .add("user_id",userID)
                .add("AppId", appID)
                .build();

        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/getUser.php")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);

        InputStream is;
        try {
            Response response = call.execute();
            is = response.body().byteStream();
            String courseStr = getStrFromInputSteam(is);
            Log.d("getUserResponse",courseStr+userID);
            try {
                Uri insertUserUrl = ClassScheduleContract.UserEntry.CONTENT_COURSE_URI;
                JSONObject userObject = new JSONObject(courseStr);
                // The data field makes the same string-then-object round trip as in
                // getUserInfoResponse before UserJsonUtils sees it.
                ContentValues[] courseContentValues = UserJsonUtils.getUserContentValuesFromJson(
                        (new JSONObject(userObject.getString("data"))).toString());
                if (courseContentValues.length != 0) {
                    mContentResolver.delete(insertUserUrl, null, null);
                    mContentResolver.bulkInsert(insertUserUrl, courseContentValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * post请求   获取一卡通信息
     * */
    public static String getYCTResponse(String num, ContentResolver mContentResolver, boolean isSave){
        // The result starts at 1002 and changes only when a 2xx reply parses and has a code field.
        // A network error, a non-2xx status, an unparsable body or a missing code all return 1002.
        // Unlike the user methods, this request sends no AppId, only num.
        final String[] code = {"1002"};
        OkHttpClient client = new OkHttpClient();

        RequestBody requestBody = new FormBody.Builder()
                .add("num",num)
                .build();
        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/getYct.php")
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if (response.isSuccessful()) {
                assert response.body() != null;
                String yctStr = response.body().string();
                try {
                    Uri insertYCTUrl = ClassScheduleContract.YCTEntry.CONTENT_YCT_URI;
                    JSONObject data = new JSONObject(yctStr);
                    // The code is read before data is parsed. A reply with a valid code but
                    // unusable data still returns that code, with the table untouched.
                    code[0] = data.getString("code");
                    Log.d("getYCTResponse",yctStr+"  "+num);
                    JSONObject dataObject = new JSONObject(data.getString("data"));
                    // With isSave false the call only reports the code. The YCT table is neither
                    // cleared nor filled.
                    if(isSave) {
                        ContentValues[] courseContentValues = YCTJsonUtils.getYCTContentValuesFromJson(dataObject.toString());
                        if (courseContentValues.length != 0) {
                            mContentResolver.delete(insertYCTUrl, null, null);
                            mContentResolver.bulkInsert(insertYCTUrl, courseContentValues);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached whether or not the status was 2xx, so the unread body of a failed response
            // is released as well.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code[0];
    }

    /**
     * post请求   删除一卡通信息
     * */
    public static String deleteYCTResponse(String account){
        // Returns 1001 unless a 2xx reply parses and carries a code, which is then returned
        // exactly as the server sent it. No AppId is sent, only the account.
        final String[] code = {"1001"};
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("account",account)
                .build();
        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/wx/deleteYct.php")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            if(response.isSuccessful()){
                assert response.body() != null;
                String yctStr = response.body().string();
                try {
                    Log.e("deleteYCTResponse",yctStr+"  "+account);
                    JSONObject data = new JSONObject(yctStr);
                    code[0] = data.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return code[0];
    }
    /**
     * post请求   获取单位新闻
     * */
    public static Boolean getNewsResponse(String department,String lastDate,ContentResolver mContentResolver){
        // Pages department news by last_date, asking for 20 items each time. The Boolean is false
        // only for reply codes 1003 and 1005. Every other outcome returns true, including IO
        // errors, JSON errors and an empty page.
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("department",department)
                .add("last_date",lastDate)
                .add("num",  "20")  //每次加载20条新闻
                .build();

        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/getNews.php")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            Uri insertNewsUrl = ClassScheduleContract.NewEntry.CONTENT_URI;
            assert response.body() != null;
            String courseStr = response.body().string();
            try {
                JSONObject userObject = new JSONObject(courseStr);
                Log.e(TAG, courseStr);
                if (userObject.getString("code").equals("1003")) {
                    return false;
                }
                if (userObject.getString("code").equals("1005")) {
                    return false;
                }else{
                    ContentValues[] courseContentValues = NewJsonUtils.getNewsContentValuesFromJson(
                            userObject.getString("data"), TYPE_NEW);
                    // An empty page leaves the table as it is, even when lastDate is empty,
                    // because the clearing delete sits inside this check.
                    if (courseContentValues.length != 0) {
                        //第一页替换全部新闻（调用方随后重新加入学校新闻和图片新闻），之后的页追加
                        if (lastDate.isEmpty()) {
                            // The delete has no selection, so it clears every row at NewEntry,
                            // including the school news (type 2) and image news (type 3) inserted
                            // by the methods below.
                            mContentResolver.delete(insertNewsUrl, null, null);
                        }
                        mContentResolver.bulkInsert(insertNewsUrl, courseContentValues);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * post请求   获取本学期开始日期
     * */
    public static String getSchoolDate(Context mContext) {
        // Posts an empty form. On success it stores data under school_date in MyPre and returns
        // that same string; every failure path returns null and stores nothing.
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .build();
        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/getSchoolDate.php")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        InputStream is;
        try {
            Response response = call.execute();
            is = response.body().byteStream();
            String newStr = getStrFromInputSteam(is);
            JSONObject data;
            try {
                data = new JSONObject(newStr);
                newStr = data.getString("data");
                // A JSON null data value ends in a null return with nothing stored, either through
                // this branch or through the catch below.
                if(data.isNull("data")){
                    return null;
                }
                SharedPreferences sp= mContext.getSharedPreferences("MyPre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(SCHOOL_DATE,data.getString("data"));
                // apply() writes in the background. The return value does not wait for the write
                // to reach disk.
                editor.apply();

                return newStr;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * post请求   获取学校新闻，用于从服务器添加新闻到数据库
     * */
    public static void getSchoolNewsResponse(String lastDate,ContentResolver mContentResolver) {
        // Appends one page of school news tagged type 2 and never deletes. Old rows stay until
        // something clears NewEntry, as getNewsResponse does for its first page.
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new FormBody.Builder()
                .add("last_date",lastDate)
                .add("num", "20")
                .build();
        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/getSchoolNews.php")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);

        InputStream is;
        try {
            Response response = call.execute();
            is = response.body().byteStream();
            Uri insertNewsUrl = ClassScheduleContract.NewEntry.CONTENT_URI;
            JSONObject userObject;
            try {
                userObject = new JSONObject(getStrFromInputSteam(is));
                Log.d("jsonNewObject",userObject.toString());
                // Codes 1003 and 1005 end the call with no insert. The method returns void, so the
                // caller cannot tell this apart from success.
                if (userObject.getString("code").equals("1003")) {
                    return;
                }
                if (userObject.getString("code").equals("1005")) {
                    return;
                }else{
                    ContentValues[] courseContentValues = NewJsonUtils.getNewsContentValuesFromJson(
                            userObject.getString("data"), TYPE_SCHOOL_NEW);
                    if (courseContentValues.length != 0) {
                        mContentResolver.bulkInsert(insertNewsUrl, courseContentValues);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * post请求   获取成绩信息
     * */
    public static void getScoreResponse(String userID, Context context) {
        // Fetches scores and semester list together. Semester metadata goes to MyPre, and score
        // rows replace the ScoreEntry table.
        OkHttpClient client = new OkHttpClient();
        String appID = GetMD5.getMd5(userID+"SALT_PLACEHOLDER"+new SimpleDateFormat("yyyy-MM-dd" ).format(new java.util.Date()));
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id",userID)
                .add("AppId", appID)
                .build();
        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/wx/getScore.php")
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        InputStream is;
        try {
            Response response = call.execute();
            is = response.body().byteStream();
            Uri insertScoreUrl = ClassScheduleContract.ScoreEntry.CONTENT_URI;
            JSONObject userObject;
            try {
                userObject = new JSONObject(getStrFromInputSteam(is));
                Log.d("jsonNewObject",userObject.toString());
                // Codes 1001 and 1003 leave both the semester preferences and the score table
                // untouched.
                if (userObject.getString("code").equals("1001")) {
                    return;
                }
                if (userObject.getString("code").equals("1003")) {
                    return;
                }
                JSONObject dataObject = userObject.getJSONObject("data");

                /*解析学期-Json格式*/
                JSONArray jsonArray=dataObject.getJSONArray("xq");
                SharedPreferences sp= context.getSharedPreferences("MyPre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // TreeSet keeps the semester names sorted in natural String order and drops
                // duplicate names before the set is saved.
                Set<String> arraySet = new TreeSet<>();
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject jo= jsonArray.getJSONObject(i);
                    // Each semester name becomes its own MyPre key mapped to its num value. A
                    // later entry with the same name overwrites the earlier num.
                    editor.putString(jo.getString("name"),jo.getString("num"));
                    arraySet.add(jo.getString("name"));
                }
                editor.putStringSet("all_score_xueqi", arraySet);
                editor.apply();

                // The semester preferences were already applied above. If parsing the scores
                // throws here, the new semesters stay saved while the old score rows remain.
                ContentValues[] courseContentValues = ScoreJsonUtils.getScoreContentValuesFromJson(
                        dataObject.getString("data"));

                if (courseContentValues.length != 0) {
                    context.getContentResolver().delete(insertScoreUrl, null, null);
                    context.getContentResolver().bulkInsert(insertScoreUrl, courseContentValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * post请求   考勤信息
     * */
    public static void getAttendanceResponse(String userID,Context context){
        // Fetches attendance with the same AppId scheme as getScoreResponse. It derives a code per
        // semester and appends records to AttendanceEntry.
        OkHttpClient client = new OkHttpClient();
        String appID = GetMD5.getMd5(userID+"SALT_PLACEHOLDER"+new SimpleDateFormat("yyyy-MM-dd" ).format(new java.util.Date()));
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id",userID)
                .add("AppId", appID
                )
                .build();
        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/wx/getAttendance.php" )
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        InputStream is;
        try {
            Response response = call.execute();
            is = response.body().byteStream();
            Uri insertAttendanceUrl = ClassScheduleContract.AttendanceEntry.CONTENT_URI;
            JSONObject userObject;
            try {
                userObject = new JSONObject(getStrFromInputSteam(is));
                Log.d("jsonNewObject",userObject.toString());
                if (userObject.getString("code").equals("1001")) {
                    return;
                }
                if (userObject.getString("code").equals("1003")) {
                    return;
                }
                JSONObject dataObject = userObject.getJSONObject("data");

                /*解析学期-Json格式*/
                JSONArray jsonArray=dataObject.getJSONArray("xq");
                SharedPreferences sp= context.getSharedPreferences("MyPre", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                Set<String> arraySet = new TreeSet<>();
                for(int i=0;i<jsonArray.length();i++){
                    // Each xq entry is a plain string and must have at least 13 characters for
                    // these substrings. The stored value is the first four characters plus 0 when
                    // index 12 is 一, else 1. For an entry beginning ABCD with 一 at index 12 it is
                    // ABCD0; with any other character there it is ABCD1.
                    String s = jsonArray.get(i).toString();
                    StringBuilder temp = new StringBuilder(s.substring(0, 4));
                    if(s.substring(12,13).equals("一")){
                        temp.append(0);
                    }else {
                        temp.append(1);
                    }
                    editor.putString(s,temp.toString());
                    arraySet.add(s);
                    Log.e("ScoreResponse Shara",s+"  "+temp.toString());
                }
                // Saved under its own set key. The per-name keys written in the loop share MyPre
                // with those from getScoreResponse, so a name used by both keeps whichever was
                // written last.
                editor.putStringSet("all_ATTENDCE_xueqi", arraySet);
                editor.apply();

                ContentValues[] courseContentValues = AttendanceJsonUtils.getAttendanceContentValuesFromJson(
                        dataObject.getJSONArray("data"));
                ContentResolver mContentResolver = context.getContentResolver();
                if (courseContentValues.length != 0) {
                    // Appended without a prior delete, unlike the score table, so attendance rows
                    // from earlier calls remain.
                    mContentResolver.bulkInsert(insertAttendanceUrl, courseContentValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * get请求   获取带图片的新闻
     * */
    public static void getNewsWithImageResponse(ContentResolver mContentResolver) {
        // Uses a plain GET with no parameters. Code 1002 ends without changes; any other code is
        // parsed as image news (type 3) and appended to the shared news table.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/getIndexNews.php")
                .build();
        Call call = client.newCall(request);

        InputStream is;
        try {
            Response response = call.execute();
            is = response.body().byteStream();
            Uri insertNewsUrl = ClassScheduleContract.NewEntry.CONTENT_URI;
            JSONObject userObject;
            String string = getStrFromInputSteam(is);
            try {
                userObject = new JSONObject(string);
                Log.d("jsonNewObject",userObject.toString());
                if (userObject.getString("code").equals("1002")) {
                    return;
                }else{
                    ContentValues[] courseContentValues = NewJsonUtils.getNewsContentValuesWithImageFromJson(
                            userObject.getString("data"),TYPE_NEW_WITH_IMG);
                    if (courseContentValues.length != 0) {
                        mContentResolver.bulkInsert(insertNewsUrl, courseContentValues);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * post请求   删除一张图
     * */
    public static void deleteGetOneSignatureResponse(String userID,Context context,final String cosPath){
        // Replaces the shared static config and client before the signature arrives. The callback
        // below reads the field cos at that later time, not a local copy.
        config = new COSClientConfig();
        config.setEndPoint(COSEndPoint.COS_GZ);
        cos = new COSClient(context,appid,config,peristenceId);
        OkHttpClient client = new OkHttpClient();
        // These dispatcher limits apply only to this new client, which carries a single call.
        client.dispatcher().setMaxRequests(64);
        client.dispatcher().setMaxRequestsPerHost(8);
        // Sends singe 1 with fileid set to the userID argument to obtain the signature for the
        // delete. The upload, metadata and list methods send singe 2 with an empty fileid.
        RequestBody requestBody = new FormBody.Builder()
                .add("singe","1")
                .add("fileid",userID)
                .build();

        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/getSignature.php")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);

//异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Failures are only logged. The caller is never told that the delete did not
                // start.
                Log.i(TAG, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // onResponse runs on an OkHttp worker thread, and the COS delete is issued from
                // there. Only a 2xx reply proceeds; its whole body, with line breaks removed,
                // becomes the signature.
                if(response.isSuccessful()) {
                    InputStream in = response.body().byteStream();
                    //获取签名串
                    String sign = getStrFromInputSteam(in);
                    DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest();
                    deleteObjectRequest.setBucket(bucket);
                    deleteObjectRequest.setCosPath(cosPath);
                    deleteObjectRequest.setSign(sign);

                    //4.调用接口,发起请求
                    deleteObjectRequest.setListener(new ICmdTaskListener() {
                        @Override
                        public void onSuccess(COSRequest request, COSResult result) {
                            Log.w("TEST", result.code + " : " + result.msg);

                        }

                        @Override
                        public void onFailed(COSRequest request, COSResult result) {
                            Log.w("TEST", result.code + " : " + result.msg);
                        }
                    });

                    // The outcome reaches only the log, through the listener set above; nothing is
                    // returned or posted to the caller.
                    cos.deleteObject(deleteObjectRequest);
                }
                // Closed on both branches, releasing the body stream read above or the unread body
                // of a failed reply.
                response.close();
            }
        });
    }
    /**
     * 异步请求回调，上传一张图片
     * */
    public static void updateGetSignatureResponse(Context context,
                                                  final String cosPath, final String srcPath){
        // Rebuilds the shared client like the delete path does. Once a signature arrives, the
        // local file at srcPath is uploaded to cosPath in the bucket.
        config = new COSClientConfig();
        config.setEndPoint(COSEndPoint.COS_GZ);
        cos = new COSClient(context,appid,config,peristenceId);
        OkHttpClient client = new OkHttpClient();
        client.dispatcher().setMaxRequests(64);
        client.dispatcher().setMaxRequestsPerHost(8);
        RequestBody requestBody = new FormBody.Builder()
                .add("singe","2")
                .add("fileid","")
                .build();

        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/getSignature.php")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);

//异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.i(TAG, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Only a 2xx signature reply starts the upload; otherwise nothing is sent and only
                // the response is closed.
                if(response.isSuccessful()) {
                    InputStream in = response.body().byteStream();
                    //获取签名串
                    String sign = getStrFromInputSteam(in);
                    PutObjectRequest putObjectRequest = new PutObjectRequest();
                    putObjectRequest.setBucket(bucket);
                    putObjectRequest.setCosPath(cosPath);
                    putObjectRequest.setSrcPath(srcPath);
                    putObjectRequest.setSign(sign);

                    //设置返回结果回调
                    putObjectRequest.setListener(new IUploadTaskListener() {

                        @Override
                        public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                            PutObjectResult putObjectResult = (PutObjectResult) cosResult;
                            if (putObjectResult != null) {
                                Log.w("TEST", " 上传结果： ret=" + putObjectResult.code + "; msg =" + putObjectResult.msg + "\n"
                                        + putObjectResult.access_url + "\n"
                                        + putObjectResult.resource_path + "\n"
                                        + putObjectResult.url
                                );
                            }
                        }

                        @Override
                        public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                            Log.w("TEST", "上传出错： ret =" + cosResult.code + "; msg =" + cosResult.msg);
                        }

                        @Override
                        public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {
                            // Float division keeps the fraction. 512 of 2048 bytes gives 0.25 ×
                            // 100 = 25, whereas integer division would read 0 until the upload
                            // finished.
                            int progress = (int) ((float) currentSize / totalSize * 100.0F);
                            Log.w("TEST", "进度：  " + progress + "%");
                        }

                        @Override
                        public void onCancel(COSRequest cosRequest, COSResult cosResult) {

                        }
                    });
                    //执行上传动作
                    cos.putObject(putObjectRequest);
                }
                response.close();
            }
        });
    }
    /**
     * post请求   获取已绑定虚拟一卡通账号
     * */
    public static void getYctAccount(String userID, ContentResolver mContentResolver){
        // Code 1001 leaves the account table as it is, while 1003 clears it. Any other code
        // replaces the rows when the parser returns at least one.
        OkHttpClient client = new OkHttpClient();
        String appID = GetMD5.getMd5(userID+"SALT_PLACEHOLDER"+new SimpleDateFormat("yyyy-MM-dd" ).format(new java.util.Date()));
        RequestBody requestBody = new FormBody.Builder()
                .add("user_id",userID)
                .add("AppId", appID
                )
                .build();
        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/getYctAccount.php" )
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        String string;
        try {
            Response response = call.execute();
            assert response.body() != null;
            string = response.body().string();
            Uri insertYCTUrl = ClassScheduleContract.YctAccountEntry.CONTENT_URI;
            try {
                JSONObject userObject = new JSONObject(string);
                Log.d("jsonNewObject",userObject.toString());
                if (userObject.getString("code").equals("1001")) {
                    return;
                }
                if (userObject.getString("code").equals("1003")) {
                    // 1003 is the only code that empties the table without inserting anything.
                    mContentResolver.delete(insertYCTUrl,null,null);
                    return;
                }
                ContentValues[] courseContentValues = YCTJsonUtils.getYCTAccountContentValuesFromJson(
                        userObject.getString("data"));
                if (courseContentValues.length != 0) {
                    mContentResolver.delete(insertYCTUrl,null,null);
                    mContentResolver.bulkInsert(insertYCTUrl, courseContentValues);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * post请求   绑定虚拟一卡通账号
     * */
    public static String addYctAccount(String userID, String yct, String password){
        // The password argument travels in the remark field, next to the account, user id and
        // AppId.
        OkHttpClient client = new OkHttpClient();
        String appID = GetMD5.getMd5(userID+"SALT_PLACEHOLDER"+new SimpleDateFormat("yyyy-MM-dd" ).format(new java.util.Date()));
        String code;
        RequestBody requestBody = new FormBody.Builder()
                .add("AppId"   , appID)
                .add("user_id" ,userID )
                .add("account" ,yct)
                .add("remark"  ,password)
                .build();
        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/addYctAccount.php" )
                .post(requestBody)
                .build();

        Call call = client.newCall(request);
        String userStr;
        try {
            // 1004 is set before the call, so it is returned if the reply lacks a readable code.
            // The IOException branch assigns it again.
            code="1004";
            Response response = call.execute();
            assert response.body() != null;
            userStr = response.body().string();
            try {
                JSONObject data = new JSONObject(userStr);
                // Whatever code the server sends is returned as is; the body is not checked any
                // further.
                code=data.getString("code");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("getYctAccount",userStr);
        } catch (IOException e) {
            e.printStackTrace();
            code="1004";
        }
        return code;
    }
    /**
     * 将输入流逐行读取并拼接为字符串
     */
    public static String getStrFromInputSteam(InputStream inputStream) throws IOException {
        // Decodes with the platform default charset, which is UTF-8 on Android. readLine drops
        // line terminators, so an input of a, newline, b becomes ab. JSON strings cannot hold raw
        // newlines, so JSON replies still parse after the join.
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }
    /**
     * 查询头像文件信息，成功后下载头像到本地并通知handler
     */
    public static void checkImage(Context context, final String userImg,
                                  final String srcPath, final Handler handler, final String cosPath){

        // Runs in two COS steps after the signature: a metadata lookup on cosPath, then, only if
        // that succeeds, a download of USER_IMG_HOST plus userImg to the local srcPath.
        config = new COSClientConfig();
        config.setEndPoint(COSEndPoint.COS_GZ);
        cos = new COSClient(context,appid,config,peristenceId);
        OkHttpClient client = new OkHttpClient();
        client.dispatcher().setMaxRequests(64);
        client.dispatcher().setMaxRequestsPerHost(8);
        RequestBody requestBody = new FormBody.Builder()
                .add("singe","2")
                .add("fileid","")
                .build();

        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/getSignature.php")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);

//异步请求


        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.i(TAG, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if(response.isSuccessful()) {
                    InputStream in = response.body().byteStream();
                    //获取签名串
                    String sign = getStrFromInputSteam(in);
                    GetObjectMetadataRequest putObjectRequest = new GetObjectMetadataRequest();
                    putObjectRequest.setBucket(bucket);
                    putObjectRequest.setCosPath(cosPath);
                    // The signature authorises the metadata lookup only. The download below sets
                    // its own sign to null.
                    putObjectRequest.setSign(sign);

                    //4.调用接口,发起请求
                    putObjectRequest.setListener(new ICmdTaskListener() {

                        @Override
                        public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                            GetObjectMetadataResult getObjectMetadataResult = (GetObjectMetadataResult) cosResult;

                            // This summary is only logged, after the download has been queued.
                            String result = "code=" + getObjectMetadataResult.code
                                    + "; msg=" + getObjectMetadataResult.msg + "\n"
                                    + "ctime =" + getObjectMetadataResult.ctime + "; mtime=" + getObjectMetadataResult.mtime + "\n"
                                    + getObjectMetadataResult.biz_attr
                                    + "sha="+ getObjectMetadataResult.sha;

                            // The download source is a full URL built from USER_IMG_HOST and
                            // userImg, not from cosPath. The looked-up object and the downloaded
                            // file are linked only through the caller's arguments.
                            GetObjectRequest getObJectRequest = new GetObjectRequest(USER_IMG_HOST+userImg,srcPath);
                            getObJectRequest.setSign(null); //如果Bucket 为公有先设置为null

                            getObJectRequest.setListener(new IDownloadTaskListener() {
                                @Override
                                public void onCancel(COSRequest cosRequest, COSResult cosResult) {

                                }
                                @Override
                                public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {
                                    int progress = (int) ((float) currentSize / totalSize * 100.0F);
                                    Log.w("TEST", "progress =" + progress + "%");
                                }

                                @Override
                                public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                                    Log.w("TEST", "code =" + cosResult.code + "; msg =" + cosResult.msg);
                                    // Success is reported as what 0 with obj 200. A failed
                                    // download below only logs, so the handler receives no message
                                    // for that case.
                                    Message message = Message.obtain();
                                    message.obj = 200;
                                    message.what=0;
                                    handler.sendMessage(message);
                                }

                                @Override
                                public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                                    Log.w("TEST", "code =" + cosResult.code + "; msg =" + cosResult.msg);

                                }

                            });
                            cos.getObject(getObJectRequest);
                            Log.w("TEST", result);
                        }

                        @Override
                        public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                            Log.w("TEST", cosResult.code + " : " + cosResult.msg);
                            // what 1 carries the COS result code, keeping a failed lookup distinct
                            // from the download success message.
                            Message message = Message.obtain();
                            message.obj = cosResult.code;
                            message.what=1;
                            handler.sendMessage(message);

                        }
                    });
                    cos.getObjectMetadata(putObjectRequest);
                }
                response.close();
            }
        });
    }
    /**
     * 列出版本目录，检查是否有比当前更新的安装包
     */
    public static void checkVersion(final Context context,final String cosPath,final Handler handler){

        // Lists the cosPath directory with a fresh signature and compares each listed file's
        // version with the installed one. The result goes to the handler: what 0 for a newer file,
        // 1 when none is newer, 2 on failure.
        config = new COSClientConfig();
        config.setEndPoint(COSEndPoint.COS_GZ);
        cos = new COSClient(context,appid,config,peristenceId);
        OkHttpClient client = new OkHttpClient();
        client.dispatcher().setMaxRequests(64);
        client.dispatcher().setMaxRequestsPerHost(8);
        RequestBody requestBody = new FormBody.Builder()
                .add("singe","2")
                .add("fileid","")
                .build();

        Request request = new Request.Builder()
                .url(MAIN_HOST + "/yxz/api/getSignature.php")
                .post(requestBody)
                .build();
        Call call = client.newCall(request);

//异步请求


        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.i(TAG, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if(response.isSuccessful()) {
                    InputStream in = response.body().byteStream();
                    //获取签名串
                    String sign = getStrFromInputSteam(in);
                    ListDirRequest listDirRequest = new ListDirRequest();
                    listDirRequest.setBucket(bucket);
                    listDirRequest.setCosPath(cosPath);
                    // Lists at most 100 entries in a single request; later pages are never
                    // requested.
                    listDirRequest.setNum(100);
                    listDirRequest.setContent("");
                    listDirRequest.setSign(sign);
                    //4.调用接口,发起请求

                    listDirRequest.setListener(new ICmdTaskListener() {
                        @Override
                        public void onSuccess(COSRequest request, COSResult result) {
                            ListDirResult listDirResult = (ListDirResult) result;
                            Log.d("checkVersion","查询成功 "+listDirResult.infos);
                            // A null list sends 2, the same signal as onFailed. The check below
                            // then skips the loop, so no further message follows.
                            if(listDirResult.infos==null){
                                Log.d("checkVersion","查询失败");
                                handler.sendEmptyMessage(2);
                            }
                            if (listDirResult.infos != null
                                    && listDirResult.infos.size() > 0){
                                //整个目录只回一个结果：没有更新的版本时才是最新版本
                                boolean newer = false, latest = false;
                                for(int i =0;i<listDirResult.infos.size();i++){
                                    String message = listDirResult.infos.get(i);
                                    try {
                                        JSONObject object = new JSONObject(message);
                                        // Only entries with a sha field are treated as files. For
                                        // a name like app-1.4.0.apk, splitting on - takes
                                        // 1.4.0.apk, and removing .apk leaves 1.4.0, which is
                                        // compared with the installed version name.
                                        if(object.has("sha")){
                                            String versionRemote = object.optString("name");
                                            String str = versionRemote.split("-")[1].replace(".apk","");
                                            // A negative compareVersion result sends what 0 with
                                            // the file name and source_url. This fires once for
                                            // every newer file in the listing.
                                            if(CommonUtils.compareVersion(CommonUtils.getAppVersionName(context),str)<0){
                                                Log.d("checkVersion","showIsUpdate");
                                                Message message1 = Message.obtain();
                                                message1.obj = new String[]{object.optString("name"),object.optString("source_url")};
                                                message1.what=0;
                                                handler.sendMessage(message1);
                                                newer = true;
                                            }else{
                                                latest = true;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // 1 is sent only when at least one file was compared and none was
                                // newer. An empty listing, or one without sha entries, sends
                                // nothing.
                                if (latest && !newer) {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        }
                        @Override
                        public void onFailed(COSRequest request, COSResult result) {

                            Log.w("checkVersion","目录查询失败：ret=" +
                                    result.code + "; msg =" + result.msg);
                            // A failed listing also sends 2, so the handler cannot tell it apart
                            // from a null list.
                            handler.sendEmptyMessage(2);
                        }
                    });
                    cos.listDir(listDirRequest);
                }
                response.close();
            }
        });
    }
}
