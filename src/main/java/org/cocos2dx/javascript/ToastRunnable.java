package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Looper;

/** Runnable implementation used to show a Toast message from a non-UI thread. */
final class ToastRunnable implements Runnable {
  final Context context;
  final String message;

  ToastRunnable(Context context, String message) {
    this.context = context;
    this.message = message;
  }

  @Override
  public final void run() {
    // Toast needs a Looper on the calling thread; loop() does not return until the looper quits,
    // so this thread stays alive.
    Looper.prepare(); // Prepare the looper for the thread

    android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_LONG)
        .show(); // Show a long toast message

    Looper.loop(); // Start the looper
  }
}
