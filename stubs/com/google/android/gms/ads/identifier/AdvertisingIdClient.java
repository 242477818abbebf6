/* Stand-in for Google Play services' advertising id client, which is not served here: the id is made once per
 * install and kept in the app's preferences. */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {
    /**
     * Lacks Play services' main-thread check, which throws there.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        if (!prefs.contains("id")) {
            prefs.edit().putString("id", UUID.randomUUID().toString()).apply();
        }
        return new Info(prefs.getString("id", ""));
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
