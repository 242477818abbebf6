/*
 * Keeps one lazily created listener whose attribution and request callbacks all do nothing. It
 * also holds static state shared across the package: the drag offsets written by
 * DraggableTouchListener and the current web overlay, which WebOverlayLauncher sets.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

/** Implementation of AppsFlyerConversionListener and AppsFlyerRequestListener. */
public final class AppsFlyerListener
    implements AppsFlyerConversionListener, AppsFlyerRequestListener {
  private static AppsFlyerListener instance;
  static float touchOffsetX, touchOffsetY;
  static ViewGroup overlayLayout;

  /**
   * Detaches the overlay from the activity's decor view and clears the reference, so a repeat
   * call, or a call with no overlay, does nothing.
   */
  public static void removeOverlay(Activity activity) {
    if (overlayLayout != null) {
      var decorView = (ViewGroup) activity.getWindow().getDecorView();
      decorView.removeView(overlayLayout);
      overlayLayout = null;
    }
  }

  public static AppsFlyerListener getInstance() {
    if (instance == null) {
      instance = new AppsFlyerListener();
    }

    return instance;
  }

  @Override
  public void onConversionDataSuccess(Map<String, Object> conversionDataMap) {}

  @Override
  public void onConversionDataFail(String errorMessage) {}

  @Override
  public void onAppOpenAttribution(Map<String, String> attributionDataMap) {}

  @Override
  public void onAttributionFailure(String errorMessage) {}

  @Override
  public void onSuccess() {}

  @Override
  public void onError(int errorCode, String errorDesc) {}
}
