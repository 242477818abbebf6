/* Stand-in for the Cocos2d-x engine's activity: a plain Activity with no GL view; the tasks it is given for the
 * engine's GL thread run on the UI thread. */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable task) {
        runOnUiThread(task);
    }
}
