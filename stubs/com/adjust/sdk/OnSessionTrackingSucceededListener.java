/* Stand-in for the Adjust attribution SDK, which is not served here. */
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
    void onSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccess);
}
