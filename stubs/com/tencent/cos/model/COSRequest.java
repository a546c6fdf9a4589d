// Stand-in for the Tencent COS Android SDK v4 (com.tencent.cos, not served by a registry): only the
// members the app calls. Each request gets its own id, which COSClient.cancelTask takes.
package com.tencent.cos.model;

import com.tencent.cos.task.listener.ICmdTaskListener;

import java.util.concurrent.atomic.AtomicInteger;

public class COSRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final int requestId = NEXT_ID.incrementAndGet();
    private String bucket, cosPath, sign;
    private ICmdTaskListener listener;

    public int getRequestId() {
        return requestId;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public ICmdTaskListener getListener() {
        return listener;
    }

    public void setListener(ICmdTaskListener listener) {
        this.listener = listener;
    }
}
