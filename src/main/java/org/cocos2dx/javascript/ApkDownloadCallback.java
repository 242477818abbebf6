/*
 * Streams a download response into an APK file in the app's private files directory. After each
 * chunk it sends the fraction done to JS, then hands the finished file to InstallHelper for
 * installation. A failed request and a failed copy both report to JS through "onDownloadFaild"
 * with the APK name.
 */
package org.cocos2dx.javascript;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.install.InstallHelper;
import org.cocos2dx.okhttp3.Call;
import org.cocos2dx.okhttp3.Callback;
import org.cocos2dx.okhttp3.Response;
import org.json.JSONObject;

final class ApkDownloadCallback implements Callback {
    final String apkName;
    final AppDownloader owner;

    ApkDownloadCallback(AppDownloader resourceUpdater, String name) {
        owner = resourceUpdater;
        apkName = name;
    }

    public final void onFailure(Call call, IOException e) {
        JsNativeBridge.getInstance().callJs("onDownloadFaild", apkName);
        e.printStackTrace();
    }

    public final void onResponse(Call call, Response response) {
        // Total byte count, used as the divisor for each progress fraction below.
        long contentLength = response.body().contentLength();
        String filesDir = owner.context.getFilesDir().getAbsolutePath();
        // For example, name "game" gives "<filesDir>/game.apk".
        String apkPath = String.format("%s.apk", filesDir + "/" + apkName);
        // A name with ".." or separators that resolves outside filesDir is rejected, and the
        // response is closed because its body will not be read.
        if (!isInsideDir(filesDir, apkPath)) {
            response.close();
            return;
        }
        try (InputStream byteStream = response.body().byteStream();
             FileOutputStream fileOutputStream = new FileOutputStream(apkPath)) {
            byte[] buffer = new byte[102400];
            int i = 0;
            while (true) {
                int read = byteStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
                i += read;
                // Bytes written so far over the total, for example 204800 of 409600 gives "0.5".
                String progress = String.valueOf(i * 1.0f / contentLength);
                JSONObject progressJson = new JSONObject();
                progressJson.put("per", progress);
                JsNativeBridge.getInstance().callJs("onDownloadApkStatus", progressJson.toString());
            }
        } catch (Exception e) {
            JsNativeBridge.getInstance().callJs("onDownloadFaild", apkName);
            e.printStackTrace();
            return;
        }
        // Reached only after the whole body is copied and try-with-resources has closed both
        // streams.
        InstallHelper.install(AppActivity.tempact, apkPath, new InstallToastCallback(owner));
    }

    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator keeps a sibling such as "files2" from matching base "files",
            // and excludes filesDir itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
