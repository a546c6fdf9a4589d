// Stand-in for the Tencent COS Android SDK v4 (com.tencent.cos, not served by a registry): only the
// members the app calls. The region is kept; the stand-in's endpoint is fixed (see COSClient).
package com.tencent.cos;

import com.tencent.cos.common.COSEndPoint;

public class COSClientConfig {
    private COSEndPoint endPoint;

    public void setEndPoint(COSEndPoint endPoint) {
        this.endPoint = endPoint;
    }
}
