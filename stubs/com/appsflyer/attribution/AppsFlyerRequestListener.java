/* Stand-in for the AppsFlyer attribution SDK, which is not served here: the answer to a start or an event. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDesc);
}
