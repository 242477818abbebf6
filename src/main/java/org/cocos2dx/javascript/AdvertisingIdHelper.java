/*
 * Reads the Play services advertising id on the calling thread; a null id or any thrown exception
 * gives an empty string, so callers never receive null.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/** The device's advertising id from Play services. */
final class AdvertisingIdHelper {
    static String getOnlyId(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return id == null ? "" : id;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
