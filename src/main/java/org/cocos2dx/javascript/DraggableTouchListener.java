/*
 * Lets a view be dragged inside its parent while still treating a short tap as a click.
 */
package org.cocos2dx.javascript;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

final class DraggableTouchListener implements View.OnTouchListener {
  private float downRawX, downRawY;
  private boolean isClickCandidate;

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Stores the finger's offset from the view's corner in shared static fields, so the view
        // keeps the same grip point while it moves.
        AppsFlyerListener.touchOffsetX = event.getRawX() - v.getX();
        AppsFlyerListener.touchOffsetY = event.getRawY() - v.getY();
        isClickCandidate = true;
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        return true;

      case MotionEvent.ACTION_UP:
        // only for pure click: perform click and consume event
        if (isClickCandidate) {
          v.performClick();
        }
        // when not a click: do nothing, so no action is triggered
        return true;

      case MotionEvent.ACTION_MOVE:
        float dx = event.getRawX() - downRawX;
        float dy = event.getRawY() - downRawY;
        // Once the finger moves more than 10 pixels on either axis, the gesture counts as a drag,
        // and ACTION_UP will not click.
        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
          isClickCandidate = false;
        }
        float newX = event.getRawX() - AppsFlyerListener.touchOffsetX;
        float newY = event.getRawY() - AppsFlyerListener.touchOffsetY;

        View parent = (ViewGroup) v.getParent();
        // Clamps the position so the view stays inside its parent; with a parent 1080 wide and a
        // view 200 wide, newX stays between 0 and 880.
        newX = Math.max(0, Math.min(newX, parent.getWidth() - v.getWidth()));
        newY = Math.max(0, Math.min(newY, parent.getHeight() - v.getHeight()));

        v.setX(newX);
        v.setY(newY);
        return true;
    }
    return false;
  }
}
