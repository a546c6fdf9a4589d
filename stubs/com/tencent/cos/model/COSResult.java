// Stand-in for the Tencent COS Android SDK v4 (com.tencent.cos, not served by a registry): only the
// members the app calls. code 0 is success, a negative code a failure.
package com.tencent.cos.model;

public class COSResult {
    public int code;
    public String msg;
}
