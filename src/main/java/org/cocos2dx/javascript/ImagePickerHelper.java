/*
 * A lazily created singleton joins two steps. openImagePicker stores the JS callback name from
 * args[0] and starts ACTION_PICK with request code 1001; the activity's onActivityResult later
 * forwards here, where the picked content is read whole and sent Base64-encoded to that callback.
 * Only one pick is tracked at a time, since a second call overwrites the stored name.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;

/** Opens the system image picker and hands the picked image, Base64, to the JS function the script named. */
public final class ImagePickerHelper {
    static final int PICK_IMAGE_REQUEST = 1001;
    private static ImagePickerHelper instance;
    private String callbackFunc;

    public static ImagePickerHelper getInstance() {
        if (instance == null) {
            instance = new ImagePickerHelper();
        }
        return instance;
    }

    public void openImagePicker(JSONArray args, Cocos2dxActivity activity) throws JSONException {
        callbackFunc = args.getString(0);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes, cancels and empty results return without calling the script, so it
        // gets no answer in those cases.
        if (requestCode != PICK_IMAGE_REQUEST || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null) {
            return;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            // NO_WRAP keeps the Base64 text on one line, so it passes as a single JS argument.
            String image = Base64.encodeToString(in.readAllBytes(), Base64.NO_WRAP);
            JsNativeBridge.getInstance().callJs(callbackFunc, image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
