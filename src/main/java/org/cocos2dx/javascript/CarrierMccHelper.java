/*
 * Returns the mobile country code string of the given subscription.
 */
package org.cocos2dx.javascript;

import android.telephony.SubscriptionInfo;

public final class CarrierMccHelper {
  public static String getMcc(SubscriptionInfo sub) {
    return sub.getMccString();
  }
}
