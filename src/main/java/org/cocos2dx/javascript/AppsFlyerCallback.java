package org.cocos2dx.javascript;

/** Passes the AppsFlyer start result to the JS function that the script named. */
final class AppsFlyerCallback implements IntegerCallback {
    final String callbackFunc;

    AppsFlyerCallback(String callbackFunc) {
        this.callbackFunc = callbackFunc;
    }

    @Override
    public void onResult(Integer result) {
        JsNativeBridge.getInstance().callJs(callbackFunc, String.valueOf(result));
    }
}
