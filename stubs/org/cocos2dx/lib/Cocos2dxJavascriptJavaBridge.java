/* Stand-in for the Cocos2d-x engine's JavaScript bridge: there is no script engine here, so each script it is
 * asked to evaluate is written to the log under the tag "evalString", where runs and tests read it. */
package org.cocos2dx.lib;

import android.util.Log;

public final class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String script) {
        Log.i("evalString", script);
        return 0;
    }
}
