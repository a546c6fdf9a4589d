/*
 * Handles request callbacks by writing each outcome to the debug log, under a tag that names the
 * callback. Each exception callback logs e.toString(), and onComplete logs the response JSON. None
 * of them rethrows, retries or changes any state. The class is public and not final, so a subclass
 * can override a callback to act on a result instead of only logging it.
 */
package com.melnorio.yunxiaozhi;

import android.util.Log;

import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApiListener implements IRequestListener {
    // implement IRequestListener.

    @Override
    public void onComplete(final JSONObject response) {
        // response.toString() throws NullPointerException if the response is null.
        Log.d("onComplete:", response.toString());
    }

    @Override
    public void onIOException(final IOException e) {
        Log.d("onIOException:", e.toString());
    }

    @Override
    public void onMalformedURLException(final MalformedURLException e) {
        Log.d("onMalURLException:", e.toString());
    }

    @Override
    public void onJSONException(final JSONException e) {
        Log.d("onJSONException:", e.toString());
    }

    @Override
    public void onConnectTimeoutException(ConnectTimeoutException e) {
        // This tag and several others shorten the callback name, so a log search should use these
        // exact strings.
        Log.d("TimeoutException:", e.toString());
    }

    @Override
    public void onSocketTimeoutException(SocketTimeoutException e) {
        Log.d("onSocketTimeout:", e.toString());
    }

    @Override
    public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
        Log.d("onNetworkException:", e.toString());
    }

    @Override
    public void onHttpStatusException(HttpUtils.HttpStatusException e) {
        Log.d("onHttpStatusException:", e.toString());
    }

    @Override
    public void onUnknowException(Exception e) {
        // This is the catch-all for any exception type not covered by the callbacks above.
        Log.d("onUnknowException:", e.toString());
    }
}
