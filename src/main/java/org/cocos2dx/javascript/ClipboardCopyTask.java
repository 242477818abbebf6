/*
 * Puts args[0] on the clipboard as plain text from a worker thread, and starts another thread
 * showing a toast of args[1] when it is not empty.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;

final class ClipboardCopyTask implements Runnable {
    final Context appContext;
    final JSONArray clipArgs;
    final DeviceStatusHelper helper;

    ClipboardCopyTask(DeviceStatusHelper helper, Cocos2dxActivity activity, JSONArray args) {
        this.helper = helper;
        appContext = activity;
        clipArgs = args;
    }

    public final void run() {
        // Gives this bare thread a Looper.
        Looper.prepare();
        try {
            ((ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(
                    ClipData.newPlainText(
                            clipArgs.getString(0), clipArgs.getString(0)
                    )
            );
            if (!clipArgs.getString(1).equals("")) {
                new Thread(
                        new ToastRunnable(appContext, clipArgs.getString(1))
                ).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Quitting before loop() makes loop drain any messages already queued and return, so the
        // thread ends instead of blocking forever.
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
