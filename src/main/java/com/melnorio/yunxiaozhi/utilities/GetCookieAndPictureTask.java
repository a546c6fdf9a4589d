/*
 * Prepares a login on a background thread in two steps: it fetches a session cookie and a
 * __VIEWSTATE value from a service, then downloads a verification-code image using that cookie.
 * Results reach the caller's Handler as three messages sent in this order: what 0 carries the
 * Bitmap, 1 the cookie and 2 the __VIEWSTATE. Failures are shown as toasts posted through the same
 * Handler. Both completion and cancellation clear the static ShowDialog.getCookieAndPictureTask
 * reference.
 */
package com.melnorio.yunxiaozhi.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCookieAndPictureTask extends AsyncTask<Void,Void,String> {

    Context mContext;
    String cookie;
    String _VIEWSTATE;
    String code;
    JSONObject data;
    OkHttpClient mOkHttpClient;
    Handler mHandler;

    public GetCookieAndPictureTask(Context context, Handler handler){
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected String doInBackground(Void... params) {

        // Holds the raw first response body; it is the task's result, though onPostExecute does
        // not use it.
        String str = null;
        mOkHttpClient = new OkHttpClient();
        Request requestc = new Request.Builder()
                .url(NetworkUtils.host("http://www.campus-api.example/yxz/wx/getCookie.php"))
                .get()
                .build();
        Call call = mOkHttpClient.newCall(requestc);
        Response response;
        try {
            response = call.execute();
            str = NetworkUtils.getStrFromInputSteam(response.body().byteStream());
            try {
            // The first response must be JSON with a string code and an object data; otherwise a
            // network toast is posted and nothing is sent to the Handler.
            JSONObject jsonObject = new JSONObject(str);
                code = jsonObject.getString("code");
                data = jsonObject.getJSONObject("data");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    mHandler.post(() -> Toast.makeText(mContext,"请检查网络",Toast.LENGTH_SHORT).show());
                    return str;
                }
            // Only code "1001" continues to the image download; any other code posts a
            // server-error toast.
            switch (code){
                case "1001":
                    try {
                        cookie = data.getString("cookie");
                        _VIEWSTATE = data.getString("__VIEWSTATE");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    /*get到__VIEWSTATE.*/
                    /*---------------------------获取验证码图片-------------------*/
                    String path = NetworkUtils.host("http://www.campus-api.example/yxz/wx/code.php?cookie=") + cookie;
                    Request requestcode = new Request.Builder()
                            .url(path)
                            .get()
                            .build();
                    Call call1 = mOkHttpClient.newCall(requestcode);
                    Response response1;
                    try {
                        response1 = call1.execute();
                        // A non-success status sends no messages and posts no toast, so the caller
                        // never receives the image or the session values.
                        if (response1.isSuccessful()){

                            final Bitmap bmp = BitmapFactory.decodeStream(response1.body().byteStream());
                            Message message = new Message();
                            message.what = 0;
                            message.obj = bmp;
                            mHandler.sendMessage(message);
                            Message message2 = new Message();
                            message2.what = 1;
                            message2.obj = cookie;
                            mHandler.sendMessage(message2);
                            Message message1 = new Message();
                            message1.what = 2;
                            message1.obj = _VIEWSTATE;
                            mHandler.sendMessage(message1);
                        }
                        response1.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.post(() -> Toast.makeText(mContext,"请检查网络",Toast.LENGTH_SHORT).show());
                    }
                    break;
                default:
                    mHandler.post(() -> Toast.makeText(mContext,"服务器异常",Toast.LENGTH_SHORT).show());
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            mHandler.post(() -> Toast.makeText(mContext,"请检查网络",Toast.LENGTH_SHORT).show());
        }
        return str;
    }

    @Override
    protected void onPostExecute(final String result) {
        //在整个过程完成后置空外部变量，保证不会重复执行任务。
        ShowDialog.getCookieAndPictureTask = null;
    }

    @Override
    protected void onCancelled() {
        ShowDialog.getCookieAndPictureTask = null;
    }
}
