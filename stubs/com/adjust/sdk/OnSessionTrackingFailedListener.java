/* Stand-in for the Adjust attribution SDK, which is not served here. */
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
    void onSessionTrackingFailed(AdjustSessionFailure failureResponseData);
}
