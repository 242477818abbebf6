/*
 * Checks that a launch stores the new activity in the static AppActivity.tempact, and that
 * callNative, given a one-element JSON array, answers the package-name query.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchJoinsTheBridge() {
        AppActivity activity = Host.launch(null);
        assertSame(activity, AppActivity.tempact);
        assertEquals("org.cocos2dx.javascript", AppActivity.callNative("[\"platformGetPakcageName\"]"));
    }
}
