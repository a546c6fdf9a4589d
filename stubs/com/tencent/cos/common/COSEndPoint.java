// Stand-in for the Tencent COS Android SDK v4 (com.tencent.cos, not served by a registry): only the
// members the app calls.
package com.tencent.cos.common;

public enum COSEndPoint {
    COS_GZ
}
