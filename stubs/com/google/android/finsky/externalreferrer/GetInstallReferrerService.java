/* Stand-in for Google Play's install referrer service, for the real install referrer library to bind to: a binder
 * that answers the referrer it was given. The start's runner and the tests register it with Robolectric. */
package com.google.android.finsky.externalreferrer;

import android.os.Bundle;

public final class GetInstallReferrerService extends IGetInstallReferrerService.Stub {
    private final String referrer;

    public GetInstallReferrerService(String referrer) {
        this.referrer = referrer;
    }

    @Override
    public Bundle c(Bundle request) {
        Bundle details = new Bundle();
        // Only install_referrer. Play's service also gives timestamps.
        details.putString("install_referrer", referrer);
        return details;
    }
}
