// Stand-in for the QQ open SDK's com.tencent.open.utils.HttpUtils (sign-in service, not served by
// a registry): only the two exceptions IRequestListener reports.
package com.tencent.open.utils;

public class HttpUtils {
    public static class NetworkUnavailableException extends Exception {
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }

    public static class HttpStatusException extends Exception {
        public HttpStatusException(String message) {
            super(message);
        }
    }
}
