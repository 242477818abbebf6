/* Stand-in for the HTTP client that the Cocos2d-x engine bundles: a response of com.squareup.okhttp3. */
package org.cocos2dx.okhttp3;

import java.io.Closeable;

public final class Response implements Closeable {
    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public ResponseBody body() {
        return new ResponseBody(response.body());
    }

    @Override
    public void close() {
        response.close();
    }
}
