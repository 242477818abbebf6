package org.cocos2dx.javascript;

/** Callback interface for returning an Integer result. */
public interface IntegerCallback {
  /**
   * Boxed type, so null can be passed as a result.
   */
  void onResult(Integer result);
}
