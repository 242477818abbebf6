/*
 * Starts an asynchronous OkHttp download of an APK url and hands the response to
 * ApkDownloadCallback, together with a base name taken from the url.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.okhttp3.OkHttpClient;
import org.cocos2dx.okhttp3.Request;

/** Fetches an APK and hands the response to ApkDownloadCallback, named after the url's last path segment. */
final class ApkDownloadTask implements Runnable {
    final AppDownloader updater;
    final String apkUrl;

    ApkDownloadTask(AppDownloader updater, String apkUrl) {
        this.updater = updater;
        this.apkUrl = apkUrl;
    }

    @Override
    public final void run() {
        String url = apkUrl.replaceAll("\\\\", "");
        // With no slash, lastIndexOf gives -1 and the whole string is kept; games/casino.apk gives
        // casino after the suffix check.
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.endsWith(".apk")) {
            name = name.substring(0, name.length() - 4);
        }
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient.Builder().build().newCall(request).enqueue(new ApkDownloadCallback(updater, name));
    }
}
