/*
 * Lazily parses assets/config.json into a JSONObject on the first getInstance and caches it.
 * AppActivity.tempact must already be set; a read or parse failure throws and caches nothing, so
 * the next call retries.
 */
package org.cocos2dx.javascript;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's config, read once from assets/config.json. */
public final class AppConfig {
    private static AppConfig instance;
    public JSONObject config;

    public static AppConfig getInstance() throws IOException, JSONException {
        if (instance == null) {
            try (InputStream in = AppActivity.tempact.getAssets().open("config.json")) {
                AppConfig appConfig = new AppConfig();
                appConfig.config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                instance = appConfig;
            }
        }
        return instance;
    }
}
