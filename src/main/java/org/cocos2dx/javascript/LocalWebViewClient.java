package org.cocos2dx.javascript;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.cocos2dx.lib.Cocos2dxActivity;

final class LocalWebViewClient extends WebViewClient {
    final Cocos2dxActivity activity;
    final DeviceStatusHelper helper;

    LocalWebViewClient(DeviceStatusHelper helper, Cocos2dxActivity cocosActivity) {
        this.helper = helper;
        activity = cocosActivity;
    }

    /**
     * Serves requests under https://local.game/ from the app's assets.
     *
     * @param fullUrl request url
     * @return custom response, if applicable
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String fullUrl) {
        if (fullUrl.startsWith("https://local.game/")) {
            String assetPath = fullUrl.replace("https://local.game/", "").split("[?#]")[0];
            try {
                return new WebResourceResponse(
                    DeviceStatusHelper.getMimeType(helper, assetPath),
                    "UTF-8",
                    activity.getAssets().open(assetPath)
                );
            } catch (Exception _e) {
            }
        }
        // Default handling lets the WebView load the URL itself.
        return super.shouldInterceptRequest(webView, fullUrl);
    }
}
