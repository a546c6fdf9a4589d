// Stand-in for the Tencent COS Android SDK v4 (com.tencent.cos, not served by a registry): only the
// members the app calls. It does the work over HTTP against the object storage of the campus server
// stand-in (stubs/com/melnorio/campusserver/CampusServer.java), reached through the app's
// campus.server setting. Each call works in the calling thread (every caller calls from a worker
// thread), tells the request's listener and returns the result.
package com.tencent.cos;

import android.content.Context;

import com.melnorio.yunxiaozhi.utilities.NetworkUtils;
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
import com.tencent.cos.task.listener.IDownloadTaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends each storage command as a blocking HTTP call on the calling thread to one fixed host. The
 * JSON answer's code, message and data are copied onto the result, then the listener's onSuccess
 * or onFailed is called. Uploads and downloads also report progress. Once cancelTask has marked
 * their request id, they stop by throwing. A failed result then goes to onCancel instead.
 */
public class COSClient {
    private static final String HOST = "https://cos.campus-app.example";
    private static final Set<Integer> CANCELLED = Collections.synchronizedSet(new HashSet<>());
    private final OkHttpClient client = new OkHttpClient();

    /**
     * All four arguments are ignored in this stub, unlike the SDK client, which uses its app id
     * and config. So an endpoint set on the config has no effect on where requests go.
     */
    public COSClient(Context context, String appid, COSClientConfig config, String persistenceId) {
    }

    public PutObjectResult putObject(final PutObjectRequest request) {
        final IUploadTaskListener listener = (IUploadTaskListener) request.getListener();
        final File file = new File(request.getSrcPath());
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return null;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try (Source source = Okio.source(file)) {
                    long done = 0, n;
                    while ((n = source.read(sink.buffer(), 8192)) != -1) {
                        checkCancel(request);
                        sink.flush();
                        done += n;
                        listener.onProgress(request, done, file.length());
                    }
                }
            }
        };
        PutObjectResult result = new PutObjectResult();
        JSONObject data = call(request, new Request.Builder().url(url(request)).put(body), result);
        if (data != null) {
            result.access_url = data.optString("access_url");
            result.resource_path = data.optString("resource_path");
            result.url = data.optString("url");
        }
        if (CANCELLED.remove(request.getRequestId()) && result.code != 0) {
            listener.onCancel(request, result);
            return result;
        }
        finish(request, result);
        return result;
    }

    /** Downloads the URL into the request's directory, named after the URL's last segment. */
    public COSResult getObject(GetObjectRequest request) {
        COSResult result = new COSResult();
        String url = request.getUrl();
        File file = new File(request.getSavePath(), url.substring(url.lastIndexOf('/') + 1));
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                result.code = -response.code();
                result.msg = response.message();
            } else {
                long total = response.body().contentLength();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        checkCancel(request);
                        out.write(buffer, 0, n);
                        done += n;
                        ((IDownloadTaskListener) request.getListener()).onProgress(request, done, total);
                    }
                }
                result.msg = "SUCCESS";
            }
        } catch (IOException e) {
            file.delete();
            result.code = -1;
            result.msg = e.toString();
        }
        if (CANCELLED.remove(request.getRequestId()) && result.code != 0) {
            ((IDownloadTaskListener) request.getListener()).onCancel(request, result);
            return result;
        }
        finish(request, result);
        return result;
    }

    public GetObjectMetadataResult getObjectMetadata(GetObjectMetadataRequest request) {
        GetObjectMetadataResult result = new GetObjectMetadataResult();
        JSONObject data = call(request, new Request.Builder().url(url(request) + "?op=stat"), result);
        if (data != null) {
            result.ctime = data.optLong("ctime");
            result.mtime = data.optLong("mtime");
            result.biz_attr = data.optString("biz_attr");
            result.sha = data.optString("sha");
        }
        finish(request, result);
        return result;
    }

    public COSResult deleteObject(DeleteObjectRequest request) {
        COSResult result = new COSResult();
        call(request, new Request.Builder().url(url(request)).delete(), result);
        finish(request, result);
        return result;
    }

    public ListDirResult listDir(ListDirRequest request) {
        ListDirResult result = new ListDirResult();
        JSONObject data = call(request, new Request.Builder().url(url(request) + "?op=list&num=" + request.getNum()
                + "&context=" + request.getContent()), result);
        if (data != null) {
            JSONArray infos = data.optJSONArray("infos");
            result.infos = new ArrayList<>();
            for (int i = 0; infos != null && i < infos.length(); i++) {
                result.infos.add(infos.optJSONObject(i).toString());
            }
        }
        finish(request, result);
        return result;
    }

    /** Stops an upload or download of that request id; its listener gets onCancel. */
    public boolean cancelTask(int requestId) {
        return CANCELLED.add(requestId);
    }

    private static String url(COSRequest request) {
        String path = request.getCosPath();
        return NetworkUtils.host(HOST) + "/cos/" + request.getBucket() + "/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static void checkCancel(COSRequest request) throws InterruptedIOException {
        if (CANCELLED.contains(request.getRequestId())) {
            throw new InterruptedIOException("cancelled");
        }
    }

    /** Runs a storage command; fills code and msg and returns the answer's data (null on failure). */
    private JSONObject call(COSRequest request, Request.Builder builder, COSResult result) {
        if (request.getSign() != null) {
            builder.header("Authorization", request.getSign());
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            JSONObject answer = new JSONObject(response.body().string());
            result.code = answer.getInt("code");
            result.msg = answer.optString("message");
            return result.code == 0 ? answer.optJSONObject("data") : null;
        } catch (Exception e) {
            result.code = -1;
            result.msg = e.toString();
            return null;
        }
    }

    private static void finish(COSRequest request, COSResult result) {
        if (result.code == 0) {
            request.getListener().onSuccess(request, result);
        } else {
            request.getListener().onFailed(request, result);
        }
    }
}
