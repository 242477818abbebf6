package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The launcher: joins the bridge and the downloader to the engine's activity. */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate; openWebView and AppConfig read it, so both need the activity created first.
     */
    public static AppActivity tempact;
    public static String cid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tempact = this;
        String launchCid = getIntent().getStringExtra("cid");
        // A launch without a "cid" extra leaves cid as "", never null.
        cid = launchCid == null ? "" : launchCid;
        // The bridge and the downloader both need the activity before scripts can call in.
        JsNativeBridge.getInstance().setActivity(this);
        AppDownloader.getInstance().init(this);
    }

    /** Called by the engine's scripts with ["action", arg1, ...]. */
    public static String callNative(String json) {
        // The bridge's answer goes back to the script as returned, e.g. "1" or "null".
        return JsNativeBridge.getInstance().handleCall(json);
    }

    /** Called by the engine's scripts to lay a web page over the game. */
    public static void openWebView(String url) {
        tempact.runOnUiThread(new WebOverlayLauncher(tempact, url));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; the helper ignores request codes other than its own.
        ImagePickerHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
