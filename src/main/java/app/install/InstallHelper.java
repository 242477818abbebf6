/*
 * Hands a downloaded APK to the system installer as a FileProvider content uri. The work is posted
 * to the main looper, so install returns at once and onSuccess fires once the installer activity
 * is started, not once the app is installed.
 */
package app.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;

/** Opens the system installer on a downloaded APK. */
public final class InstallHelper {
    public interface InstallCallback {
        void onSuccess();
    }

    /** Runs on the main thread, where the callback may show UI. */
    public static void install(Context context, String apkPath, InstallCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content uri; NEW_TASK allows starting it
            // from a non-Activity context.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            callback.onSuccess();
        });
    }
}
