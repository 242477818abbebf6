/* Stand-in for the HTTP client that the Cocos2d-x engine bundles: the answer to an enqueued Call. */
package org.cocos2dx.okhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
