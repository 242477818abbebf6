package org.cocos2dx.javascript;

import android.webkit.WebSettings;
import android.webkit.WebView;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class WebGameLoader implements Runnable {
    public final Cocos2dxActivity activity;
    public final DeviceStatusHelper helper;
    public final int step;
    public final String gameName;

    public WebGameLoader(DeviceStatusHelper helper, Cocos2dxActivity cocosActivity, String gameName, int step) {
        this.step = step;
        this.helper = helper;
        activity = cocosActivity;
        this.gameName = gameName;
    }

    /**
     * Step 0 moves to the UI thread; any other step shows the game in a web view.
     */
    @Override
    public final void run() {
        switch (step) {
            case 0:
                // The same fields are copied into the new loader; only the step changes.
                activity.runOnUiThread(new WebGameLoader(helper, activity, gameName, 1));
                return;
            default:
                WebView webView = new WebView(activity);
                // The Cocos view is replaced; nothing in this class restores it.
                activity.setContentView(webView);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setAllowFileAccess(true);
                settings.setAllowUniversalAccessFromFileURLs(true);
                webView.setWebViewClient(new LocalWebViewClient(helper, activity));
                String loadUrl = String.format("https://local.game/%s/index.html", gameName);
                System.out.println("LOAD URL: " + loadUrl);
                webView.loadUrl(loadUrl);
                return;
        }
    }
}
