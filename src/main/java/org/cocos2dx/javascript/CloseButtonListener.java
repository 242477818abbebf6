/*
 * Keeps the activity given at construction and passes it to AppsFlyerListener.removeOverlay on
 * each click.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.view.View;

/** The overlay's exit button: removes the overlay. */
final class CloseButtonListener implements View.OnClickListener {
  final Activity activity;

  CloseButtonListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    AppsFlyerListener.removeOverlay(activity);
  }
}
