package androidx.core.widget;

import android.Manifest;
import android.content.Context;

import androidx.core.content.ContextCompat;

/** The READ_PHONE_STATE check that the carrier MCC lookup makes. */
public final class TabLzWDl_2 {
    public static int OFxFnLyB(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }
}
