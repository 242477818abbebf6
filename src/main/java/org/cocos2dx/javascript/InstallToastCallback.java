/*
 * Install callback that shows a short toast with the downloader's context once InstallHelper
 * reports success.
 */
package org.cocos2dx.javascript;

import android.widget.Toast;

import app.install.InstallHelper;

final class InstallToastCallback implements InstallHelper.InstallCallback {
    final AppDownloader updater;

    InstallToastCallback(AppDownloader resourceUpdater) {
        updater = resourceUpdater;
    }

    @Override
    public final void onSuccess() {
        Toast.makeText(updater.context, "Installing the app", Toast.LENGTH_SHORT).show();
    }
}
