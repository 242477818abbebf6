/*
 * Groups Adjust SDK listeners; its session-failure listener only writes the failure message as a
 * warning under the AdjustListeners tag and changes no state.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.adjust.sdk.AdjustSessionFailure;
import com.adjust.sdk.OnSessionTrackingFailedListener;

final class AdjustListeners {
    /** Adjust could not track the session: logged only. */
    static final class SessionFailedListener implements OnSessionTrackingFailedListener {
        @Override
        public void onSessionTrackingFailed(AdjustSessionFailure failure) {
            Log.w("AdjustListeners", "Adjust session failed: " + failure.message);
        }
    }
}
