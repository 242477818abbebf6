package org.cocos2dx.javascript;

/** Runnable responsible for locking the screen to landscape on the main thread. */
final class AlternateOrientationTask implements Runnable {
  /**
   * Held only so the orientation can be set when the task runs.
   */
  final org.cocos2dx.lib.Cocos2dxActivity activity;

  AlternateOrientationTask(org.cocos2dx.lib.Cocos2dxActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    // SENSOR_LANDSCAPE keeps either landscape side and follows the sensor between them.
    activity.setRequestedOrientation(
        android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  }
}
