/*
 * Checks ActivitySwitcher.showUrgentActivity against the login state. While "user" is logged in,
 * it leaves the call screen alone and returns false. After a logout, the three-argument form
 * returns true, finishes the call screen and starts no other activity. The main looper is idled
 * after each SDK step so that posted work lands before the assertions run.
 */
package com.vc.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.vc.TrueConfSDK;
import com.vc.gui.activities.Call;
import com.vc.jnilib.JniMethods;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySwitcherTest {
    private final TrueConfSDK sdk = TrueConfSDK.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        sdk.stop();
        idle();
        JniMethods.Server.reset();
    }

    @Test
    public void theCallScreenStaysWhileLoggedInAndClosesAfterALogout() {
        JniMethods.Server.reset();
        sdk.start(app, "localhost", false);
        idle();
        assertTrue(sdk.loginAs("user", "user-pw", false, false));
        idle();
        // The screen is built without running its lifecycle; only its finishing flag is read
        // later.
        Call call = Robolectric.buildActivity(Call.class).get();
        // Logged in, there is nothing urgent to switch to, so false is returned and the screen is
        // kept.
        assertFalse(ActivitySwitcher.showUrgentActivity(call, null));

        assertTrue(sdk.logout());
        idle();
        // the SDK has no login screen to switch to
        assertTrue(ActivitySwitcher.showUrgentActivity(call, null, new Intent()));
        assertTrue(call.isFinishing());
        // Nothing was started in place of the closed call screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Runs every task queued on the main looper, where the SDK posts its login and logout results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
