/*
 * Gathers device and environment facts for the game layer and returns most of them as string
 * codes: network type, SIM presence, whether certain messenger packages are installed, VPN-like
 * interfaces, carrier MCC, and invite/channel data as JSON. It also starts the AppsFlyer and
 * Adjust SDKs and forwards AppsFlyer events. The methods are static and independent of one
 * another. Results use "1", "0" and "-1" strings rather than booleans so the script side can
 * compare text. The two SDK init methods take their activity from AppActivity.tempact, so that
 * field must be set before they run.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.appsflyer.AppsFlyerLib;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public final class DeviceStatusHelper {

    public Vibrator vibrator = null;
    /**
     * 获取手机当前链接网络类型
     */
    public static String getNetworkType(Cocos2dxActivity activity){
        // Returns "-1" when there is no active network or it reports unavailable. Otherwise it
        // returns the ConnectivityManager type constant as decimal text, so Wi-Fi gives "1" and
        // mobile data gives "0".
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        boolean networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isAvailable();
        if (!networkAvailable){
            return "-1";
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        int type = networkInfo.getType();

        return type+"";

    }


    /**
     * 检查是否存在有效的SIM卡订阅，无权限时返回"-1"
     */
    public static String hasSimSubscription(Cocos2dxActivity activity){
        SubscriptionManager subscriptionManager;
        // SubscriptionManager only exists from API 22. Below that the manager and the list both
        // stay null, so a device with the permission granted reports "0".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = (SubscriptionManager) activity.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        }
        else
        {
            subscriptionManager = null;
        }
        // Without READ_PHONE_STATE the result is "-1"; otherwise it is "1" or "0".
        boolean permissionDenied = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ;
        // The flag is true when permission is missing, so this branch runs only when
        // READ_PHONE_STATE is granted.
        if (!permissionDenied){
            List<SubscriptionInfo> sis = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                 sis = subscriptionManager.getActiveSubscriptionInfoList();
            }
            // A null list and an empty list are treated alike as having no SIM.
            if (sis!= null && !sis.isEmpty()){
                return "1";
            }else {
                return "0";
            }
        }else {
            return "-1";
        }
    }

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static DeviceStatusHelper instance;

    public static DeviceStatusHelper getInstance()  {
        if (instance == null) {
            instance = new DeviceStatusHelper();
        }
        return instance;
    }

    /**
     * Probes up to three package names in order and stops at the first one found. getPackageInfo
     * throws NameNotFoundException for an absent package, and that exception is the "not
     * installed" signal. The result is "1" if any package is present and "0" otherwise.
     */
    public static String checkMessengerInstalled(Cocos2dxActivity activity) {
        String res = "0";
        PackageManager packageManager = activity.getPackageManager();
        boolean teleInstalled = false;
        boolean thunderInstalled = false;
        boolean teleWebInstalled = false;

        // 检查Telegram原版
        try {
            packageManager.getPackageInfo("org.telegram.messenger", PackageManager.GET_ACTIVITIES);
            teleInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // Telegram原版未安装
        }

        // 检查Thunder版
        if (!teleInstalled) {
            try {
                packageManager.getPackageInfo("org.thunderdog.challegram", PackageManager.GET_ACTIVITIES);
                thunderInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                // Thunder版未安装
            }
        }

        // 检查Web版
        if (!teleInstalled && !thunderInstalled) {
            try {
                packageManager.getPackageInfo("org.telegram.messenger.web", PackageManager.GET_ACTIVITIES);
                teleWebInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                // Web版未安装
            }
        }

        // 如果任意一个版本已安装，返回"1"，否则返回"0"
        if (teleInstalled || thunderInstalled||teleWebInstalled) {
            res = "1";
        } else {
            res = "0";
        }

        return res;
    }

    //region appsFlyer
    public static void initAppsFlyer(@NonNull String appId, @NonNull String callbackFunc) {
        AppsFlyerListener.getInstance();
        // The activity is read from a static field rather than passed in, so calling this before
        // that field is set hands a null context to the SDK.
        Cocos2dxActivity activity = AppActivity.tempact;
        AppsFlyerCallback appsFlyerCallback = new AppsFlyerCallback(callbackFunc);
        try {
            AppsFlyerListener conversionListener = new AppsFlyerListener();
            // init registers the conversion listener. start then wraps the script callback in
            // TrackingCallback, so callbackFunc hears about the start result.
            AppsFlyerLib.getInstance().init(appId, conversionListener, activity);
            AppsFlyerLib.getInstance().start(activity, appId, new TrackingCallback(appsFlyerCallback));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Any setup exception is reported to the script as -1. An exception thrown by the
                // callback itself is swallowed, so this method never throws.
                appsFlyerCallback.onResult(-1);
            } catch (Exception ignored) {
            }
        }
    }
    //endregion

    //region adjust
    public static void initAdjust(@NonNull String appToken,@NonNull String callbackFunc) {
        StringStore.getInstance();
        Cocos2dxActivity activity = AppActivity.tempact;
        AdjustCallback adjustCallback = new AdjustCallback(callbackFunc);
        try {
            // The environment is always "production" and logging is always VERBOSE. Success is
            // reported through TrackingCallback, while failure goes to a separate listener that
            // does not receive callbackFunc.
            AdjustConfig config = new AdjustConfig(activity, appToken, "production");
            config.setOnSessionTrackingSucceededListener(new TrackingCallback(adjustCallback));
            config.setLogLevel(LogLevel.VERBOSE);
            config.setOnSessionTrackingFailedListener(new AdjustListeners.SessionFailedListener());
            Adjust.initSdk(config);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // As in the AppsFlyer path, a setup failure is reported as -1 and a failing
                // callback is ignored.
                adjustCallback.onResult(-1);
            } catch (Exception ignored) {
            }
        }
    }
    //endregion

    //region 获取邀请中会的邀请码
    public static String getInviteInfo(Cocos2dxActivity activity) {
        // Stays "" if anything throws, so callers must treat an empty string as failure rather
        // than as empty JSON.
        String inviteInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            String inviteId = ChannelStore.Reader.getValue(activity.getApplicationContext(),  "invite_id");
            String key = ChannelStore.Reader.getValue(activity.getApplicationContext(),  "key");
            ChannelStore.ChannelInfo channelInfo = ChannelStore.Reader.getChannelInfo(activity.getApplicationContext());
            // Each field is added only when present. With only invite_id "abc" stored, the result
            // is {"invite_id":"abc"}; with nothing stored it is "{}".
            if(channelInfo != null){
                jsonObject.put("channel", channelInfo.getChannel());
            }

            if (inviteId != null) {
                jsonObject.put("invite_id", inviteId);
            }

            if (key != null) {
                jsonObject.put("key", key);
            }

            inviteInfo = jsonObject.toString();
            System.out.println("platformGetInvite: " + inviteInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inviteInfo;
    }
    //endregion

    //region 检测VPN
    public static String detectVpn() {
        try {

            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            List<NetworkInterface> interfaceList = Collections.list(interfaces);
            for (NetworkInterface networkInterface : interfaceList) {
                // Interfaces that are down, and loopback interfaces, are never counted.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) continue;
                String name = networkInterface.getName();
                // This is a substring match on the name, so "tun0", "ppp0" or "pptp0" all match.
                // The separate "pptp" check is needed because "pptp" does not contain "ppp".
                if (name.contains("tun") || name.contains("ppp") || name.contains("pptp")) {
                    return "1"; // 作为可疑VPN接口
                }
            }
        } catch (Exception e) {
            // Any exception during enumeration falls through to "0", the same as finding no match.
            e.printStackTrace();
        }
        return "0";
    }
    //endregion

    static String getMimeType(DeviceStatusHelper deviceStatusHelper, String fileName) {

        // This is the fallback for any name that matches no suffix below.
        String mimeType = "application/octet-stream";

        // The match is case-sensitive and the first matching branch wins. "a.json" is not caught
        // by ".js" because endsWith(".js") is false for it, while "A.PNG" falls back to
        // octet-stream. A null fileName throws.
        if (fileName.endsWith(".html")) {

            mimeType = "text/html";

        } else if (fileName.endsWith(".js")) {

            mimeType = "application/javascript";

        } else if (fileName.endsWith(".json")) {

            mimeType = "application/json";

        } else if (fileName.endsWith(".css")) {

            mimeType = "text/css";

        } else if (fileName.endsWith(".png")) {

            mimeType = "image/png";

        } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {

            mimeType = "image/jpeg";

        } else if (fileName.endsWith(".svg")) {

            mimeType = "image/svg+xml";

        }

        return mimeType;

    }

    //region appsFlyer 上传事件
    public static void logAppsFlyerEvent(Cocos2dxActivity mContext, JSONArray params) {
        AppsFlyerListener.getInstance();
        try {
            HashMap<String, Object> eventValues = new HashMap<>();
            // params must hold the event name at index 0 and a JSON object string at index 1.
            String eventName = params.getString(0);
            String eventJson = params.getString(1);
            JSONObject jsonObject = new JSONObject(eventJson);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString converts every value to text, so a numeric 5 is sent as "5" and nested
                // objects are sent as their JSON text.
                eventValues.put(key, jsonObject.getString(key));
            }
            AppsFlyerLib.getInstance().logEvent(mContext, eventName, eventValues, new AppsFlyerListener());
        } catch (Exception e) {
            // A missing index or a malformed JSON string is only logged, and the event is not
            // sent.
            e.printStackTrace();
        }
    }
    //endregion

    //region MCC
    public static String getCarrierMcc(Cocos2dxActivity mContext) {
        String mcc = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The network operator string is MCC followed by MNC, so its first three characters
            // are the MCC.
            String networkOperator = telephonyManager.getNetworkOperator();
            if (!TextUtils.isEmpty(networkOperator)) {
                // Parsing to int and back drops leading zeros: "00101" gives "001", then 1, then
                // "1". A non-empty operator shorter than three characters throws and is caught,
                // leaving "".
                mcc = String.valueOf(Integer.parseInt(networkOperator.substring(0, 3)));
            }


            SubscriptionManager subscriptionManager;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                subscriptionManager = (SubscriptionManager) mContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            }
            else
            {
                subscriptionManager = null;
            }

            List<SubscriptionInfo> sis = null;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Android 6 及更高版本需要在使用前请求权限的支持，处理权限检查和错误处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // When this check fails the method returns right away with the MCC read from
                    // the network operator above, if any.
                    return mcc;
                }

                // 动态 SIM 卡信息
                sis = subscriptionManager.getActiveSubscriptionInfoList();
            }
            // Subscriptions override the network value only on API 29 and above. When several SIMs
            // report an MCC, the last one in the list wins. On API 22 to 28 the loop changes
            // nothing.
            for (SubscriptionInfo subscriptionInfo : sis) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (!TextUtils.isEmpty(CarrierMccHelper.getMcc(subscriptionInfo))) {
                        // The same leading-zero stripping applies here as for the network operator
                        // value.
                        mcc = String.valueOf(Integer.parseInt(CarrierMccHelper.getMcc(subscriptionInfo).substring(0, 3)));
                    }
                }
            }
        } catch (Exception e) {
            // An exception here keeps whatever MCC was assigned before it occurred.
            e.printStackTrace();
        }

        return mcc;

    }

    //endregion



}
