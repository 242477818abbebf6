/*
 * Downloads a zip with OkHttp into the app's files directory, extracts it into an app subfolder,
 * and reports progress, success or failure to JavaScript through JsNativeBridge. The single shared
 * instance needs init first, because the asynchronous response callback reads the context and
 * extract directory that init sets. Extraction keeps each entry inside the target folder by
 * comparing canonical paths.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.okhttp3.Call;
import org.cocos2dx.okhttp3.Callback;
import org.cocos2dx.okhttp3.OkHttpClient;
import org.cocos2dx.okhttp3.Request;
import org.cocos2dx.okhttp3.Response;
import org.json.JSONObject;

public final class AppDownloader {
  private static AppDownloader instance;
  Context context;
  private String extractDir;

  public static AppDownloader getInstance() {
    if (instance == null) {
      instance = new AppDownloader();
    }
    return instance;
  }

  /**
   * Writes each entry under extractPath and creates parent folders as needed. Entries that resolve
   * outside it are skipped, and any I/O error is rethrown unchecked.
   */
  public static void unzip(String zipFile, String extractPath) {
    try (var fin = new FileInputStream(zipFile);
        var zin = new ZipInputStream(fin)) {
      ZipEntry ze = null;
      while ((ze = zin.getNextEntry()) != null) {
        File unzipFile = new File(extractPath);
        if (!unzipFile.exists()) {
          unzipFile.mkdirs();
        }

        if (ze.isDirectory()) {
          String path = ze.getName();
          // Directory entry names end in a slash, so the last character is dropped; for example,
          // "assets/" becomes "assets".
          path = path.substring(0, path.length() - 1);
          File newFile = new File(extractPath + File.separator + path);
          if (!isInsideDir(extractPath, newFile)) {
            continue;
          }
          if (!newFile.exists()) {
            newFile.mkdir();
          }
        } else {
          File newFile = new File(extractPath + File.separator + ze.getName());
          if (!isInsideDir(extractPath, newFile)) {
            continue;
          }
          newFile.getParentFile().mkdirs();
          newFile.createNewFile();
          try (var fout = new FileOutputStream(newFile)) {
            int length;
            var bytes = new byte[1024];
            while ((length = zin.read(bytes)) > 0) {
              fout.write(bytes, 0, length);
            }
          }
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Canonical paths resolve "..", so an entry like "../x" fails the prefix test. The separator
   * added to the prefix stops a sibling such as "app2" from matching the base "app".
   */
  private static boolean isInsideDir(String dirPath, File target) throws IOException {
    String basePath = new File(dirPath + File.separator).getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    String targetPath = target.getCanonicalPath();
    return targetPath.equals(basePath) || targetPath.startsWith(prefix);
  }

  public final void init(Context cxt) {
    this.context = cxt;
    extractDir = cxt.getFilesDir().getAbsolutePath() + "/app";
    File outDir = new File(extractDir);

    if (!outDir.exists()) {
      outDir.mkdirs();
    }
  }

  public final void download(String appUrl, String cls) {
    Request request;
    // Strips every backslash, such as JSON-escaped slashes, before the request is built.
    appUrl = appUrl.replaceAll("\\\\", "");
    request = new Request.Builder().url(appUrl).build();
    // The archive name is the last path segment without its extension, cut at the first
    // underscore: "a/b/game_v2.zip" gives "game_v2", then appName "game". A URL with no dot makes
    // lastIndexOf return -1, and substring then throws.
    String baseName = appUrl.substring(0, appUrl.lastIndexOf('.'));
    String[] strArray = baseName.split("/");
    baseName = strArray[strArray.length - 1];

    strArray = baseName.split("_");
    String appName = strArray[0];

    new OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
        .newCall(request)
        .enqueue(
            new Callback() {
              // Runs on an OkHttp worker thread, as onResponse does; cls is passed back so
              // JavaScript can tell which download failed.
              @Override
              public void onFailure(Call call, IOException e) {
                JsNativeBridge.getInstance().callJs("onDownloadFaild", cls);
                e.printStackTrace();
              }

              @Override
              public void onResponse(Call call, Response response) {
                long total = response.body().contentLength();

                File tempDownPath = context.getFilesDir();

                String name = String.format("%s.zip", tempDownPath.getAbsolutePath() + "/" + appName);

                try (InputStream is = response.body().byteStream();
                    FileOutputStream fos = new FileOutputStream(name)) {

                  long sum = 0;
                  byte[] buf = new byte[100 * 1024];
                  int len;
                  while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;

                    // Progress is the fraction received so far, as a string; 51200 of 102400 bytes
                    // gives "0.5". A status message goes out after every read.
                    var p = "" + (sum * 1.0f / total);

                    var t = new JSONObject();
                    t.put("per", p);
                    t.put("cls", cls);
                    JsNativeBridge.getInstance().callJs("onDownloadStatus", t.toString());
                  }

                  // Rebuilds the path that name holds. Any exception from the download or the
                  // extraction lands in the catch below and is reported as a failure.
                  AppDownloader.unzip(tempDownPath.getAbsolutePath() + "/" + appName + ".zip", extractDir);
                  JsNativeBridge.getInstance().callJs("onDownloadFinish", cls);
                } catch (Exception e) {
                  JsNativeBridge.getInstance().callJs("onDownloadFaild", cls);
                  e.printStackTrace();
                }
              }
            });
  }
}
