/*
 * Singleton that routes string commands from the Cocos JS layer to Android services and sends
 * events back. handleCall parses a JSON array whose first element selects a branch. Most branches
 * return a string at once. Clipboard writes, downloads, referrer lookup and the web game start
 * thread, UI or listener work instead. callJs evaluates a call to platformCallFuncKey on the GL
 * thread. setActivity must run before any branch that uses the activity and before callJs, because
 * both dereference cocosActivity.
 */
package org.cocos2dx.javascript;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.android.installreferrer.api.InstallReferrerClient;
import com.appsflyer.AppsFlyerLib;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;

public final class JsNativeBridge {
    /**
     * Created lazily by getInstance without locking.
     */
    private static JsNativeBridge bridge;
    /**
     * Null until setActivity; callJs would then throw NullPointerException, and handleCall
     * branches using it fall to the catch and return "null".
     */
    private Cocos2dxActivity cocosActivity = null;

    public JsNativeBridge() {
    }

    public static JsNativeBridge getInstance() {
        if (bridge == null) {
            bridge = new JsNativeBridge();
        }
        return bridge;
    }

    /**
     * Handles a call from JS; the JSON array holds the action name first, then its arguments.
     */
    public final String handleCall(String json) {
        Context context;
        // Default reply is the literal string "null", not Java null. It is used for actions with
        // no meaningful result, unknown actions and exceptions.
        String result = "null";
        try {
            // For example ["platformSetOrientation",["a","a"]] gives action
            // "platformSetOrientation" with its arguments at index 1.
            JSONArray args = new JSONArray(json);
            String action = args.getString(0);
            if (action.equals("platformVibrator")) {
                DeviceStatusHelper helper = DeviceStatusHelper.getInstance();
                context = this.cocosActivity;
                try {
                    // The Vibrator is looked up once and cached on the shared helper.
                    if (helper.vibrator == null) {
                        helper.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    // Waits 0 ms, vibrates 90 ms, then a zero-length pause and vibration; repeat
                    // index -1 plays the pattern once.
                    long[] pattern = {0L, 90L, 0L, 0L};
                    helper.vibrator.vibrate(pattern, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } else if (action.equals("platformGetNetType")) {
                return DeviceStatusHelper.getInstance().getNetworkType(this.cocosActivity);
            } else {
                if (action.equals("platformGetDeviceInfo")) {
                    DeviceStatusHelper.getInstance();
                    return Build.MANUFACTURER;
                }
                if (action.equals("platformGetDeviceModel")) {
                    DeviceStatusHelper.getInstance();
                    result = Build.MODEL;
                    if (result != null) {
                        // The regex removes every whitespace character, for example "Pixel 7 Pro"
                        // becomes "Pixel7Pro".
                        return result.trim().replaceAll("\\s*", "");
                    }
                    return "";
                } else if (action.equals("platformGetOnlyId")) {
                    DeviceStatusHelper.getInstance();
                    return AdvertisingIdHelper.getOnlyId(this.cocosActivity);
                } else if (action.equals("platformGetImei")) {
                    DeviceStatusHelper.getInstance();
                    // Returns an empty string for every call.
                    return "";
                } else {
                    if (action.equals("platformDeviceId")) {
                        DeviceStatusHelper.getInstance();
                        context = this.cocosActivity;
                        try {
                            // Reads Settings.Secure.ANDROID_ID, or "" if the lookup throws.
                            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        } catch (Exception ignored) {
                            result = "";
                        }
                        return result;
                    } else if (action.equals("platformGetPakcageName")) {
                        DeviceStatusHelper.getInstance();
                        Context packageContext = this.cocosActivity;
                        try {
                            return packageContext.getPackageName();
                        } catch (Exception ignored) {
                            return "";
                        }
                    } else if (action.equals("platformGetVersionCode")) {
                        DeviceStatusHelper.getInstance();
                        Context versionContext = this.cocosActivity;
                        try {
                            // The int versionCode as a string, or "" if the package lookup fails.
                            return String.valueOf(versionContext.getPackageManager().getPackageInfo(versionContext.getPackageName(), 0).versionCode);
                        } catch (Exception ignored) {
                            return "";
                        }
                    } else if (action.equals("platformPickImageFromAlbum")) {
                        DeviceStatusHelper.getInstance();
                        // args[1] must be a JSON array; the picker is only opened here and the
                        // reply is "null".
                        ImagePickerHelper.getInstance().openImagePicker(args.getJSONArray(1), this.cocosActivity);
                        return result;
                    } else if (action.equals("platformCopyText")) {
                        DeviceStatusHelper helper = DeviceStatusHelper.getInstance();
                        JSONArray copyArgs = args.getJSONArray(1);
                        try {
                            // The copy runs on its own thread, so "null" is returned before the
                            // clipboard changes.
                            new Thread(new ClipboardCopyTask(helper, this.cocosActivity, copyArgs)).start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    } else if (action.equals("platformGetText")) {
                        DeviceStatusHelper.getInstance();
                        context = this.cocosActivity;
                        try {
                            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            // Returns "" when there is no clip or it has no items. String.valueOf
                            // turns a null text into "null".
                            return (!clipboardManager.hasPrimaryClip() || clipboardManager.getPrimaryClip().getItemCount() <= 0) ? "" : String.valueOf(clipboardManager.getPrimaryClip().getItemAt(0).getText());
                        } catch (Exception ignored) {
                            return "";
                        }
                    } else if (action.equals("platformSetOrientation")) {
                        DeviceStatusHelper.getInstance();
                        JSONArray orientationArgs = args.getJSONArray(1);
                        Cocos2dxActivity activity = this.cocosActivity;
                        try {
                            // Equal strings in args[1] choose OrientationSetter, otherwise
                            // AlternateOrientationTask; both run on the UI thread.
                            if (orientationArgs.getString(0).equals(orientationArgs.getString(1))) {
                                activity.runOnUiThread(new OrientationSetter(activity));
                            } else {
                                activity.runOnUiThread(new AlternateOrientationTask(activity));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return result;
                    } else if (action.equals("platformGetMcc")) {
                        return DeviceStatusHelper.getInstance().getCarrierMcc(this.cocosActivity);
                    } else {
                        if (action.equals("platformFbLogin")) {
                            DeviceStatusHelper.getInstance();
                            // The value is unused; whether it exists or not, the reply is "null".
                            args.getJSONArray(1);
                        } else if (action.equals("platformLogout")) {
                            DeviceStatusHelper.getInstance();
                            args.getJSONArray(1);
                        } else if (action.equals("platformGetUserInfo")) {
                            DeviceStatusHelper.getInstance();
                        } else if (action.equals("platformConnectGoogle")) {
                            DeviceStatusHelper.getInstance();
                            JSONArray referrerArgs = args.getJSONArray(1);
                            InstallReferrerClient client = InstallReferrerClient.newBuilder(this.cocosActivity).build();
                            // The listener gets the client and args[1]; the referrer arrives
                            // asynchronously, and this call replies "null".
                            client.startConnection(new InstallReferrerListener(client, referrerArgs));
                        } else if (action.equals("platformGetAppflyerId")) {
                            DeviceStatusHelper.getInstance();
                            AppsFlyerListener.getInstance();
                            String appsFlyerId = "";
                            try {
                                // Left as "" if the SDK call throws.
                                appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(this.cocosActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return appsFlyerId;
                        } else {
                            if (action.equals("platformSendEvent")) {
                                // Falls through to the final return, so the reply is "null".
                                DeviceStatusHelper.getInstance().logAppsFlyerEvent(this.cocosActivity, args.getJSONArray(1));
                            } else if (action.equals("platformGetInvite")) {
                                return DeviceStatusHelper.getInstance().getInviteInfo(this.cocosActivity);
                            } else {
                                if (action.equals("platformRegistAppflyer")) {
                                    // Passes args[1] and args[2], then replies "" rather than
                                    // "null".
                                    DeviceStatusHelper.getInstance().initAppsFlyer(args.getString(1), args.getString(2));
                                    return "";
                                } else if (action.equals("platformRegistAdjust")) {
                                    // The environment comes from the adjust_env string resource,
                                    // not from args[1]; args[2] is still required.
                                    DeviceStatusHelper.getInstance().initAdjust(this.cocosActivity.getString(R.string.adjust_env), args.getString(2));
                                    return "";
                                } else if (action.equals("platformGetAdjustId")) {
                                    DeviceStatusHelper.getInstance();
                                    // StringStore.value is written by TrackingCallback when an
                                    // Adjust session succeeds.
                                    return StringStore.getInstance().getValue();
                                } else if (action.equals("isInstallApk")) {
                                    return DeviceStatusHelper.getInstance().checkMessengerInstalled(this.cocosActivity);
                                } else {
                                    if (action.equals("readConfig")) {
                                        DeviceStatusHelper.getInstance();
                                        args.getString(1);
                                        try {
                                            // Returns the whole config as a JSON string; args[1]
                                            // above is read but unused.
                                            return AppConfig.getInstance().config.toString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // The only branch that returns Java null instead of
                                            // the string "null".
                                            return null;
                                        }
                                    } else if (action.equals("getCid")) {
                                        String cid = AppActivity.cid;
                                        // One-shot read: the shared cid is cleared, so a second
                                        // call returns "".
                                        AppActivity.cid = "";
                                        return cid;
                                    } else if (action.equals("platformIsInstallTg")) {
                                        return DeviceStatusHelper.getInstance().checkMessengerInstalled(this.cocosActivity);
                                    } else {
                                        if (action.equals("platformDownZip")) {
                                            // "1" means the download was started, not that it
                                            // finished.
                                            AppDownloader.getInstance().download(args.getString(1), args.getString(2));
                                            return "1";
                                        } else if (action.equals("platformDownApk")) {
                                            AppDownloader updater = AppDownloader.getInstance();
                                            String apkName = args.getString(1);
                                            // Work is posted to the main looper and "1" is
                                            // returned at once.
                                            new Handler(Looper.getMainLooper()).post(new ApkDownloadTask(updater, apkName));
                                            return "1";
                                        }  else if (action.equals("platformAppVersion")) {
                                            // Major part of hotVersion, for example "3.2.1" gives
                                            // "3"; a value without dots is returned whole.
                                            return AppConfig.getInstance().config.getString("hotVersion").split("\\.")[0];
                                        } else if (action.equals("platformGetHasUseSim")) {
                                            return DeviceStatusHelper.getInstance().hasSimSubscription(this.cocosActivity);
                                        } else if (action.equals("platformIsVpnActive")) {
                                            DeviceStatusHelper.getInstance();
                                            ConnectivityManager connectivityManager = (ConnectivityManager) this.cocosActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                                            if (connectivityManager != null) {
                                                // Returns "1" as soon as any network has VPN
                                                // transport, and "0" when none does or the manager
                                                // is unavailable.
                                                for (Network network : connectivityManager.getAllNetworks()) {
                                                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                                                    if (capabilities != null
                                                            && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                                                        return "1";
                                                    }
                                                }
                                            }
                                            return "0";
                                        } else if (action.equals("platformHasVpnInterface")) {
                                            return DeviceStatusHelper.getInstance().detectVpn();
                                        } else if (action.equals("platformWebGame")) {
                                            // Step 0 makes the loader hop to the UI thread before
                                            // it builds the WebView; "" is returned immediately.
                                            new Thread(new WebGameLoader(
                                                DeviceStatusHelper.getInstance(), this.cocosActivity, args.getString(1), 0)
                                            ).start();
                                            return "";
                                        }
                                    }
                                }
                            }
                        }
                        // Reached by branches that do not return themselves (login, logout, user
                        // info, referrer, send event) and by unknown actions.
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a missing argument or any other exception ends here with "null".
            e.printStackTrace();
            return result;
        }
    }

    public final void callJs(final String funcName, final String data) {
        // Scheduled on the GL thread, so callJs returns before the script runs.
        this.cocosActivity.runOnGLThread(new Runnable() {
            public void run() {
                try {
                    AppConfig.getInstance();
                    String funcKey = "platformCallFuncKey";
                    // Escape the payload so it stays inside the single-quoted JS string literal
                    String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    // For example callJs("onDownloadFaild","game") evaluates
                    // platformCallFuncKey.onDownloadFaild('game'); funcName itself is not escaped.
                    Cocos2dxJavascriptJavaBridge.evalString(funcKey + "." + funcName + "('" + escaped + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void setActivity(Cocos2dxActivity activity) {
        this.cocosActivity = activity;
    }
}
