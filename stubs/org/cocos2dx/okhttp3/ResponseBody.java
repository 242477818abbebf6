/* Stand-in for the HTTP client that the Cocos2d-x engine bundles: a response body of com.squareup.okhttp3. */
package org.cocos2dx.okhttp3;

import java.io.InputStream;

public final class ResponseBody {
    private final okhttp3.ResponseBody body;

    ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public long contentLength() {
        return body.contentLength();
    }

    public InputStream byteStream() {
        return body.byteStream();
    }
}
