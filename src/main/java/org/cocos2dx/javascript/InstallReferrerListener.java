package org.cocos2dx.javascript;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import org.json.JSONArray;

/** Class to handle Install Referrer state updates. */
final class InstallReferrerListener implements InstallReferrerStateListener {
  final InstallReferrerClient client;
  /**
   * Index 0 holds the name of the JavaScript function that receives the referrer.
   */
  final JSONArray args;

  InstallReferrerListener(InstallReferrerClient client, JSONArray args) {
    this.client = client;
    this.args = args;
  }

  @Override
  public final void onInstallReferrerSetupFinished(int responseCode) {
    // Only OK forwards the referrer; other codes just close the connection.
    switch (responseCode) {
      case InstallReferrerClient.InstallReferrerResponse.OK:
        try {
          var response = client.getInstallReferrer();
          String referrerUrl =
              response.getInstallReferrer(); // Get the installation information from response
          // Call JavaScript function with the referrer URL
          JsNativeBridge.getInstance().callJs(args.getString(0), referrerUrl);
        } catch (Exception e) {
          e.printStackTrace(); // If an exception occurs, print the stack trace
        }
        break;
    }
    // Runs for every response code, so the client is not reused after this.
    client.endConnection(); // End the connection after processing
  }

  @Override
  public final void onInstallReferrerServiceDisconnected() {}
}
