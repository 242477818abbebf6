package org.cocos2dx.javascript;

/** Runnable responsible for locking the screen orientation on the main thread. */
final class OrientationSetter implements Runnable {
  final org.cocos2dx.lib.Cocos2dxActivity activity;

  OrientationSetter(org.cocos2dx.lib.Cocos2dxActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // Sensor portrait allows both upright and upside-down portrait.
    activity.setRequestedOrientation(
        android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
  }
}
