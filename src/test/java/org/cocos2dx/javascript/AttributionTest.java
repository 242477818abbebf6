/*
 * Robolectric tests that drive the JS bridge through AppActivity.callNative with JSON arrays and
 * check what it returns, the scripts it evaluates and the logs it writes, for the install
 * referrer, AppsFlyer, Adjust and the APK channel block. The channel tests build a small zip in
 * memory, optionally splice an APK Signing Block into it, and point the application's sourceDir at
 * the written file so ChannelStore reads it as the installed APK.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private AppActivity activity;

    @Before
    public void start() {
        // Each test gets a fresh activity, launched with a null cid argument.
        activity = Host.launch(null);
    }

    private static String lastLog(String tag) {
        // Message of the latest log under the tag; throws if nothing was logged under it.
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    @Test
    public void installReferrerReachesTheScript() throws Exception {
        // The apostrophe checks that the referrer is escaped as \' inside the single-quoted JS
        // argument.
        Host.installReferrerService("utm_source=ads&utm_campaign=it's spring");
        AppActivity.callNative("[\"platformConnectGoogle\",[\"onReferrer\"]]");
        // The referrer arrives asynchronously, so the test waits until a script naming onReferrer
        // has been evaluated.
        Host.await(() -> Host.evaluated("onReferrer"));
        assertEquals("platformCallFuncKey.onReferrer('utm_source=ads&utm_campaign=it\\'s spring')", Host.scripts().get(0));
    }

    @Test
    public void withoutPlayTheReferrerScriptIsNotCalled() throws Exception {
        AppActivity.callNative("[\"platformConnectGoogle\",[\"onReferrer\"]]");
        // No referrer service is installed; after letting pending work run, the script list must
        // stay empty, so the failure is silent rather than calling back with an empty value.
        Host.settle(300, 2000);
        assertTrue(Host.scripts().isEmpty());
    }

    @Test
    public void appsFlyerStartsAndLogsEventsAsStrings() throws Exception {
        assertEquals("", AppActivity.callNative("[\"platformRegistAppflyer\",\"devKey42\",\"onAppsFlyer\"]"));
        // Registration answers an empty string, and the script with result 0 is checked without
        // waiting, so it is evaluated before callNative returns.
        assertEquals("platformCallFuncKey.onAppsFlyer('0')", Host.scripts().get(0));
        String uid = AppActivity.callNative("[\"platformGetAppflyerId\"]");
        assertFalse(uid.isEmpty());
        // The AppsFlyer id must be stable across calls.
        assertEquals(uid, AppActivity.callNative("[\"platformGetAppflyerId\"]"));

        // The event values are a JSON string nested in the args array; the logged map must hold
        // each as a string, so 3, 9.5 and true become "3", "9.5" and "true".
        AppActivity.callNative("[\"platformSendEvent\",[\"purchase\",\"{\\\"level\\\":3,\\\"price\\\":9.5,\\\"vip\\\":true}\"]]");
        String logged = lastLog("AppsFlyer");
        assertTrue(logged.startsWith("logEvent purchase "));
        JSONObject values = new JSONObject(logged.substring("logEvent purchase ".length()));
        assertEquals("3", values.get("level"));
        assertEquals("9.5", values.get("price"));
        assertEquals("true", values.get("vip"));
    }

    @Test
    public void adjustStartsWithItsTokenAndStoresTheAdid() {
        assertEquals("", AppActivity.callNative("[\"platformRegistAdjust\",\"x\",\"onAdjust\"]"));
        assertEquals("platformCallFuncKey.onAdjust('0')", Host.scripts().get(0));
        // The logged init line carries R.string.adjust_env rather than the x passed by the script,
        // followed by production and VERBOSE.
        assertEquals("initSdk " + activity.getString(R.string.adjust_env) + " production VERBOSE", lastLog("Adjust"));
        String adid = AppActivity.callNative("[\"platformGetAdjustId\"]");
        // The adid given to scripts must equal the one saved under adid in the adjust
        // SharedPreferences.
        assertEquals(adid, activity.getSharedPreferences("adjust", 0).getString("adid", null));
    }

    @Test
    public void inviteInfoFromTheApksChannelBlock() throws Exception {
        installedFrom(apk("{\"channel\":\"google\",\"invite_id\":\"8848\",\"key\":\"k3y\",\"other\":\"x\"}"));
        // Only channel, invite_id and key pass through, in that order; the other key is dropped.
        assertEquals("{\"channel\":\"google\",\"invite_id\":\"8848\",\"key\":\"k3y\"}",
                AppActivity.callNative("[\"platformGetInvite\"]"));
        installedFrom(apk("{\"channel\":\"huawei\"}"));
        // Keys absent from the block are left out rather than written empty or null.
        assertEquals("{\"channel\":\"huawei\"}", AppActivity.callNative("[\"platformGetInvite\"]"));
    }

    @Test
    public void apkWithoutChannelBlockGivesEmptyInvite() throws Exception {
        installedFrom(apk(null));
        // A plain zip with no signing block gives an empty JSON object, not null or an empty
        // string.
        assertEquals("{}", AppActivity.callNative("[\"platformGetInvite\"]"));
    }

    private void installedFrom(byte[] apk) throws Exception {
        File file = File.createTempFile("installed", ".apk", activity.getCacheDir());
        Files.write(file.toPath(), apk);
        // sourceDir is the path ChannelStore opens, so each call after this reads the newly
        // written APK.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = file.getPath();
    }

    /** A zip; with channelJson, an APK Signing Block before its central directory: another pair, then the channel. */
    private static byte[] apk(String channelJson) throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[] {1, 2, 3});
        }
        byte[] zip = zipBytes.toByteArray();
        if (channelJson == null) {
            return zip;
        }
        // With no archive comment, the EOCD record is the last 22 bytes; offset 16 holds the
        // central directory start.
        ByteBuffer eocd = ByteBuffer.wrap(zip, zip.length - 22, 22).slice().order(ByteOrder.LITTLE_ENDIAN);
        int centralDir = eocd.getInt(16);
        byte[] channel = channelJson.getBytes(StandardCharsets.UTF_8);
        byte[] other = {9, 9, 9, 9, 9};
        // Each pair is an 8-byte length, a 4-byte id and the value; for {"channel":"huawei"}, 20
        // bytes, pairs = 12 + 5 + 12 + 20 = 49.
        int pairs = 12 + other.length + 12 + channel.length;
        // Layout: leading size, the pairs, then a 24-byte footer of the size again and the 16-byte
        // magic; the size counts everything except the leading 8 bytes.
        ByteBuffer block = ByteBuffer.allocate(8 + pairs + 24).order(ByteOrder.LITTLE_ENDIAN);
        // The other pair comes first, so the reader must skip a pair by its length to reach the
        // channel.
        block.putLong(pairs + 24).putLong(4 + other.length).putInt(0x7109871a).put(other);
        block.putLong(4 + channel.length).putInt(ChannelStore.CHANNEL_BLOCK_ID).put(channel);
        block.putLong(pairs + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The block goes between the last entry's data and the central directory.
        out.put(zip, 0, centralDir).put(block.array()).put(zip, centralDir, zip.length - centralDir);
        // The EOCD offset moves forward by the block's size, or it would point into the inserted
        // block and the reader would miss the footer.
        out.putInt(out.capacity() - 22 + 16, centralDir + block.capacity());
        return out.array();
    }
}
