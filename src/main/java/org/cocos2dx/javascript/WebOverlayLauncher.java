package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

/** Runnable to display an in-app WebView overlay. */
final class WebOverlayLauncher implements Runnable {
  final Activity hostActivity;
  final String url;

  WebOverlayLauncher(AppActivity activity, String url) {
    this.hostActivity = activity;
    this.url = url;
  }

  @Override
  @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
  public final void run() {
    // Only one overlay is kept; an existing one is removed before a new one is built.
    if (AppsFlyerListener.overlayLayout != null) {
      AppsFlyerListener.removeOverlay(hostActivity);
    }

    var root =
        (ViewGroup) hostActivity.getWindow().getDecorView(); // Get the root view of the activity
    var overlay = new FrameLayout(hostActivity);
    overlay.setLayoutParams(
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    overlay.setBackgroundColor(
        android.graphics.Color.BLACK); // Set the background color of the overlay
    // Stored so removeOverlay and the next launch can find this overlay.
    AppsFlyerListener.overlayLayout = overlay;

    // Create the WebView

    var webview = new WebView(hostActivity); // Create a new WebView instance
    webview.getSettings().setJavaScriptEnabled(true);
    // DOM storage and database support are enabled for the loaded page.
    webview.getSettings().setDomStorageEnabled(true);
    webview.getSettings().setDatabaseEnabled(true);

    webview.loadUrl(url); // Set the URL to be loaded in the WebView
    webview.setBackgroundColor(
        android.graphics.Color.BLACK); // Set the background color of the WebView

    webview.getSettings().setJavaScriptEnabled(true); // Enable JavaScript in the WebView

    // Page scripts see this object as "AndroidBridge"; the class declares no methods.
    webview.addJavascriptInterface(new AndroidBridgeInterface(), "AndroidBridge");

    webview.setWebViewClient(
        new OverrideUrlWebViewClient()); // Set the WebViewClient to handle URL overriding

    overlay.addView(
        webview,
        new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    // Create the exit button
    var exitBtn = new ImageButton(hostActivity);
    // getIdentifier returns 0 when no drawable named "exit_btn" exists.
    exitBtn.setImageResource(
        hostActivity
            .getResources()
            .getIdentifier("exit_btn", "drawable", hostActivity.getPackageName()));
    exitBtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    // 80 dp in pixels, e.g. density 2.75 gives 220 px.
    int buttonSize =
        (int)
            (80 * hostActivity.getResources().getDisplayMetrics().density); // Size in pixels, scaled
    FrameLayout.LayoutParams btnParams =
        new FrameLayout.LayoutParams(buttonSize, buttonSize); // Set the size of the button
    btnParams.gravity = android.view.Gravity.TOP | android.view.Gravity.START; // Top-start corner
    btnParams.setMargins(
        (int) (0 * hostActivity.getResources().getDisplayMetrics().density),
        (int) (0 * hostActivity.getResources().getDisplayMetrics().density),
        (int) (10 * hostActivity.getResources().getDisplayMetrics().density),
        0); // Set margins
    exitBtn.setLayoutParams(btnParams);
    exitBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
    exitBtn.setOnClickListener(new CloseButtonListener(hostActivity)); // Set the click listener
    exitBtn.bringToFront();
    exitBtn.setClickable(true);
    // This listener consumes every touch, so the click listener fires only through performClick on
    // a tap.
    exitBtn.setOnTouchListener(new DraggableTouchListener());

    overlay.addView(exitBtn);
    // Added to the decor view so the overlay covers the whole window.
    root.addView(overlay);
    // Lock the screen to portrait, following the sensor
    hostActivity.setRequestedOrientation(
        android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
  }
}
