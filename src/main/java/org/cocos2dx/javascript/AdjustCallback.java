package org.cocos2dx.javascript;

/** Passes the Adjust start result to the JS function that the script named. */
final class AdjustCallback implements IntegerCallback {
    /**
     * Name of the JS function, kept as passed by the script.
     */
    final String callbackFunc;

    AdjustCallback(String callbackFunc) {
        this.callbackFunc = callbackFunc;
    }

    @Override
    public void onResult(Integer result) {
        // String.valueOf turns a result of 0 into "0", and null into "null".
        JsNativeBridge.getInstance().callJs(callbackFunc, String.valueOf(result));
    }
}
