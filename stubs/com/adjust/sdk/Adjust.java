/* Stand-in for the Adjust attribution SDK, which is not served here: it sends nothing; it logs the config it is
 * given under the tag "Adjust", makes the adid once per install and reports the session as tracked. */
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class Adjust {
    public static void initSdk(AdjustConfig config) {
        Log.i("Adjust", "initSdk " + config.appToken + " " + config.environment + " " + config.logLevel);
        SharedPreferences prefs = config.context.getSharedPreferences("adjust", Context.MODE_PRIVATE);
        if (!prefs.contains("adid")) {
            prefs.edit().putString("adid", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        if (config.succeededListener != null) {
            AdjustSessionSuccess success = new AdjustSessionSuccess();
            success.adid = prefs.getString("adid", null);
            // Called inside initSdk. The real SDK answers only after its server does.
            config.succeededListener.onSessionTrackingSucceeded(success);
        }
    }
}
