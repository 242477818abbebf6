/*
 * Makes the WebView load every clicked link itself, since both overloads return false. The one
 * exception is that the request-based overload defers to WebViewClient below Android N.
 */
package org.cocos2dx.javascript;

import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class OverrideUrlWebViewClient extends WebViewClient {
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    return false;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return false;
    } else {
      return super.shouldOverrideUrlLoading(view, request);
    }
  }
}
