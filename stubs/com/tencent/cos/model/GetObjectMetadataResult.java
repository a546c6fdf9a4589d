// Stand-in for the Tencent COS Android SDK v4 (com.tencent.cos, not served by a registry): only the
// members the app calls.
package com.tencent.cos.model;

public class GetObjectMetadataResult extends COSResult {
    public long ctime;
    public long mtime;
    public String biz_attr;
    public String sha;
}
