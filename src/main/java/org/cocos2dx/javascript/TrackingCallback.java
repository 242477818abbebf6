/*
 * Listener shared by Adjust session tracking and AppsFlyer requests that turns each outcome into
 * an integer code: 0 for success and 1 for an AppsFlyer error. An Adjust success also stores the
 * adid in StringStore.value, or "" when the adid is null. Exceptions from the callback are
 * swallowed so they do not reach the SDK.
 */
package org.cocos2dx.javascript;

import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.appsflyer.attribution.AppsFlyerRequestListener;

final class TrackingCallback implements OnSessionTrackingSucceededListener, AppsFlyerRequestListener {
    final IntegerCallback callback;

    public TrackingCallback(IntegerCallback callback) {
        this.callback = callback;
    }

    /** AppsFlyer request failed. */
    public void onError(int i, String ignored) {
        try {
            callback.onResult(1);
        } catch (Exception _e) {
        }
    }

    public void onSessionTrackingSucceeded(AdjustSessionSuccess success) {
        String adid = success.adid;
        if (adid == null) {
            adid = "";
        }
        StringStore.value = adid;
        try {
            callback.onResult(0);
        } catch (Exception _e) {
        }
    }

    /** AppsFlyer request succeeded. */
    public void onSuccess() {
        try {
            callback.onResult(0);
        } catch (Exception _e) {
        }
    }
}
