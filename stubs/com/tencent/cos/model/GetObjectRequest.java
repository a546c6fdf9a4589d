// Stand-in for the Tencent COS Android SDK v4 (com.tencent.cos, not served by a registry): only the
// members the app calls: the file's URL and the directory it is saved into.
package com.tencent.cos.model;

public class GetObjectRequest extends COSRequest {
    private final String url, savePath;

    public GetObjectRequest(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }
}
