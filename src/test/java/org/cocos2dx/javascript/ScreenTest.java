/*
 * Robolectric tests that drive AppActivity only through the static AppActivity.callNative, which
 * takes a JSON array holding a method name and, optionally, its arguments. Each test then checks
 * what the call did on the Android side: the activities it started, the clipboard, toasts, the
 * requested orientation, views added to the window, and the scripts read back through
 * Host.scripts. Each test gets a fresh activity from start.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    private AppActivity activity;

    @Before
    public void start() {
        // Host.launch with no cid runs the activity through setup, so each test begins with a
        // resumed AppActivity and no cid extra.
        activity = Host.launch(null);
    }

    @Test
    public void pickedImageReachesTheScriptAsBase64() {
        // The callback name "onImage" comes back as the member of platformCallFuncKey that the
        // answering script calls.
        AppActivity.callNative("[\"platformPickImageFromAlbum\",[\"onImage\"]]");
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());

        // A cancelled pick must evaluate no script, so the scripts list stays empty.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(Host.scripts().isEmpty());
        // The bytes only need to round-trip; with NO_WRAP the Base64 text has no line breaks
        // inside the quoted script argument.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering the stream lets the activity's content resolver open the picked Uri and read
        // these seven bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("platformCallFuncKey.onImage('" + Base64.encodeToString(image, Base64.NO_WRAP) + "')",
                Host.scripts().get(0));
    }

    @Test
    public void copiesTextAndToastsOnlyWhenAsked() throws Exception {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // An empty second argument means no toast. The copy is awaited rather than read at once,
        // with Host.await idling the main looper until a clip appears, for 20 s at most.
        AppActivity.callNative("[\"platformCopyText\",[\"quiet\",\"\"]]");
        Host.await(() -> clipboard.hasPrimaryClip());
        assertEquals("quiet", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AppActivity.callNative("[\"platformCopyText\",[\"INVITE-8848\",\"Copied\"]]");
        Host.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("INVITE-8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Exactly one toast after both calls shows that the first call, with an empty message,
        // showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orientationPortraitWhenEqualElseLandscape() {
        // Unequal arguments ("1", "2") give sensor landscape; equal ones ("1", "1") give sensor
        // portrait.
        AppActivity.callNative("[\"platformSetOrientation\",[\"1\",\"2\"]]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        AppActivity.callNative("[\"platformSetOrientation\",[\"1\",\"1\"]]");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void webGameIsServedFromTheAssets() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Here the argument is a bare string, not an array; "slots" becomes the folder in the
        // loaded URL.
        AppActivity.callNative("[\"platformWebGame\",\"slots\"]");
        Host.await(() -> content.getChildCount() > 0 && content.getChildAt(0) instanceof WebView);
        WebView game = (WebView) content.getChildAt(0);
        assertEquals("https://local.game/slots/index.html", shadowOf(game).getLastLoadedUrl());

        WebResourceResponse asset = shadowOf(game).getWebViewClient().shouldInterceptRequest(game,
                "https://local.game/config.json");
        assertEquals("application/json", asset.getMimeType());
        assertEquals("{\"hotVersion\": \"1.0.0\"}\n", new String(asset.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertNull(shadowOf(game).getWebViewClient().shouldInterceptRequest(game, "https://local.game/slots/index.html"));
    }

    @Test
    public void overlayClosesOnClickAndStaysOnDrag() {
        // openWebView is static and its work is posted, so the main looper is idled before the
        // overlay is read from AppsFlyerListener.overlayLayout.
        AppActivity.openWebView("https://example.org/news");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup overlay = AppsFlyerListener.overlayLayout;
        assertSame(activity.getWindow().getDecorView(), overlay.getParent());
        assertEquals("https://example.org/news", shadowOf((WebView) overlay.getChildAt(0)).getLastLoadedUrl());
        // In the overlay, child 0 is the WebView and child 1 is the exit button.
        ImageButton exit = (ImageButton) overlay.getChildAt(1);
        assertNotNull(exit.getDrawable());

        // A move of 100 by 150 px between down and up counts as a drag. The button is moved off x
        // = 0, and the overlay stays open.
        touch(exit, MotionEvent.ACTION_DOWN, 10, 10);
        touch(exit, MotionEvent.ACTION_MOVE, 110, 160);
        touch(exit, MotionEvent.ACTION_UP, 110, 160);
        assertNotEquals(0f, exit.getX());
        assertSame(overlay, AppsFlyerListener.overlayLayout);

        // A move of only 2 by 1 px counts as a click. The overlay is removed from the decor view,
        // and the static field is cleared.
        touch(exit, MotionEvent.ACTION_DOWN, 10, 10);
        touch(exit, MotionEvent.ACTION_UP, 12, 11);
        assertNull(AppsFlyerListener.overlayLayout);
        assertNull(overlay.getParent());
    }

    /**
     * Builds each event with the same point as both local and raw coordinates, so the button's
     * touch handling sees the same numbers whichever it reads. The event is recycled after
     * dispatch.
     */
    private static void touch(ImageButton button, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        event.setLocation(rawX, rawY);
        button.dispatchTouchEvent(event);
        event.recycle();
    }
}
