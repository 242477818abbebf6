/*
 * Robolectric tests of the device-facing bridge actions. Each is called as a JSON array through
 * AppActivity.callNative after the test sets up a shadow service, such as the vibrator,
 * connectivity, build values, settings, the package manager, the clipboard, telephony or
 * subscriptions, and the returned string is checked. The activity is launched with cid spring,
 * which the campaign test reads. Several actions answer numeric codes as strings, with -1 when no
 * network is active or the phone permission is missing.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private AppActivity activity;

    @Before
    public void start() {
        // Launches with spring as the cid, which campaignIdOnceThenEmpty expects getCid to return.
        activity = Host.launch("spring");
    }

    private static String call(String json) {
        return AppActivity.callNative(json);
    }

    private void grantPhoneState() {
        // Tests grant READ_PHONE_STATE midway, so one test sees the answer before and after the
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private void simsWithMcc(String... mccs) {
        // Replaces the active subscriptions with one per mcc, slot i with id i + 1; with no
        // arguments no SIM is left.
        List<SubscriptionInfo> sims = new ArrayList<>();
        for (int slot = 0; slot < mccs.length; slot++) {
            sims.add(SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot).setMcc(mccs[slot])
                    .buildSubscriptionInfo());
        }
        shadowOf(activity.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(sims);
    }

    @Test
    public void vibrates() {
        assertEquals("null", call("[\"platformVibrator\"]"));
        // The action answers the literal string null and plays the pattern 0, 90, 0, 0 on the
        // shadow vibrator.
        assertArrayEquals(new long[] {0, 90, 0, 0}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void networkTypeIsTheActiveNetworksOrMinusOne() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wifi maps to 1, mobile to 0 and no active network to -1.
        assertEquals("1", call("[\"platformGetNetType\"]"));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("0", call("[\"platformGetNetType\"]"));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("-1", call("[\"platformGetNetType\"]"));
    }

    @Test
    public void deviceMakeAndModel() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel(" Phone 9 Pro ");
        assertEquals("Acme", call("[\"platformGetDeviceInfo\"]"));
        // The device info is the manufacturer alone; the model has every space removed, not only
        // trimmed, so " Phone 9 Pro " becomes Phone9Pro.
        assertEquals("Phone9Pro", call("[\"platformGetDeviceModel\"]"));
    }

    @Test
    public void idsOfTheDevice() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // The device id is the ANDROID_ID secure setting exactly as stored.
        assertEquals("a1b2c3d4", call("[\"platformDeviceId\"]"));
        // The expected id is read from AdvertisingIdClient itself, so the test holds for whatever
        // id the environment supplies.
        String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        assertFalse(advertisingId.isEmpty());
        assertEquals(advertisingId, call("[\"platformGetOnlyId\"]"));
        // The IMEI action answers an empty string with no setup at all.
        assertEquals("", call("[\"platformGetImei\"]"));
    }

    @Test
    public void packageNameAndVersionCodeFromTheManifest() {
        // The package name and version code come from the test manifest.
        assertEquals("org.cocos2dx.javascript", call("[\"platformGetPakcageName\"]"));
        assertEquals("1", call("[\"platformGetVersionCode\"]"));
    }

    @Test
    public void readsTheClipboardOrNothing() {
        // An empty clipboard answers an empty string; each read returns the current primary clip,
        // so a later setPrimaryClip replaces the answer.
        assertEquals("", call("[\"platformGetText\"]"));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "first"));
        assertEquals("first", call("[\"platformGetText\"]"));
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "second"));
        assertEquals("second", call("[\"platformGetText\"]"));
    }

    @Test
    public void mccOfTheLastSimOrTheNetworksWithoutPermission() {
        // Without READ_PHONE_STATE the mcc comes from the first three digits of the network
        // operator, 310 from 310260; once granted, the last active SIM wins, so 234 then 460 gives
        // 460, and a single 234 SIM gives 234.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperator("310260");
        simsWithMcc("234", "460");
        assertEquals("310", call("[\"platformGetMcc\"]"));
        grantPhoneState();
        assertEquals("460", call("[\"platformGetMcc\"]"));
        simsWithMcc("234");
        assertEquals("234", call("[\"platformGetMcc\"]"));
    }

    @Test
    public void loginCallsAnswerNull() {
        // Login, logout and user info answer the string null.
        assertEquals("null", call("[\"platformFbLogin\",[\"cb\"]]"));
        assertEquals("null", call("[\"platformLogout\",[\"cb\"]]"));
        assertEquals("null", call("[\"platformGetUserInfo\"]"));
    }

    @Test
    public void telegramInstalled() {
        // Both checks start at 0 with neither client installed.
        assertEquals("0", call("[\"isInstallApk\"]"));
        assertEquals("0", call("[\"platformIsInstallTg\"]"));
        PackageInfo thunder = new PackageInfo();
        thunder.packageName = "org.thunderdog.challegram";
        shadowOf(activity.getPackageManager()).installPackage(thunder);
        assertEquals("1", call("[\"isInstallApk\"]"));
        // challegram is removed first, so the later 1 comes from the web client alone.
        shadowOf(activity.getPackageManager()).deletePackage("org.thunderdog.challegram");
        PackageInfo web = new PackageInfo();
        web.packageName = "org.telegram.messenger.web";
        shadowOf(activity.getPackageManager()).installPackage(web);
        assertEquals("1", call("[\"platformIsInstallTg\"]"));
    }

    @Test
    public void configAndItsMajorVersion() {
        assertEquals("{\"hotVersion\":\"1.0.0\"}", call("[\"readConfig\",\"x\"]"));
        assertEquals("1", call("[\"platformAppVersion\"]"));
    }

    @Test
    public void campaignIdOnceThenEmpty() {
        assertEquals("spring", call("[\"getCid\"]"));
        // The cid is handed out once; a second getCid answers empty.
        assertEquals("", call("[\"getCid\"]"));
    }

    @Test
    public void simPresentOrMinusOneWithoutPermission() {
        simsWithMcc("234");
        // Without READ_PHONE_STATE the answer is -1 even with a SIM present; with it, 1 for one
        // active subscription and 0 for none.
        assertEquals("-1", call("[\"platformGetHasUseSim\"]"));
        grantPhoneState();
        assertEquals("1", call("[\"platformGetHasUseSim\"]"));
        simsWithMcc();
        assertEquals("0", call("[\"platformGetHasUseSim\"]"));
    }

    @Test
    public void vpnFromNetworkCapabilitiesAndInterfaces() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        // An active network whose capabilities carry only wifi transport reads as no VPN.
        assertEquals("0", call("[\"platformIsVpnActive\"]"));
        // The VPN network is added alongside the active one rather than made active, yet the
        // answer must turn to 1.
        Network tunnel = ShadowNetwork.newInstance(77);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(connectivity).addNetwork(tunnel, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkCapabilities(tunnel, vpn);
        assertEquals("1", call("[\"platformIsVpnActive\"]"));

        boolean tunnelUp = false;
        // The interface check sees the host machine's real interfaces, so the expected value is
        // computed the same way: any interface that is up, not loopback and named with tun or ppp.
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            tunnelUp |= nif.isUp() && !nif.isLoopback() && nif.getName().matches(".*(tun|ppp).*");
        }
        assertEquals(tunnelUp ? "1" : "0", call("[\"platformHasVpnInterface\"]"));
    }
}
