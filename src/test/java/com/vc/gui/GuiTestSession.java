package com.vc.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.vc.TrueConfSDK;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.PeerStatus;
import com.vc.jnilib.JniMethods;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The SDK started against the engine stand-in with "user" logged in, for the tests of the parts
 * that run in a session.
 */
public final class GuiTestSession {

    private GuiTestSession() {
    }

    /**
     * Alice is online; the peers named come online too before the login.
     */
    public static void loginAsUser(String... alsoOnline) {
        JniMethods.Server.reset();
        for (String peer : alsoOnline) {
            JniMethods.Server.setStatus(peer, PeerStatus.ONLINE);
        }
        MyProfile.getContacts().clear();
        TrueConfSDK.getInstance().start(RuntimeEnvironment.getApplication(), "localhost", false);
        idle();
        assertTrue(TrueConfSDK.getInstance().loginAs("user", "user-pw", false, false));
        idle();
        assertTrue(TrueConfSDK.getInstance().isLoggedIn());
    }

    public static void stop() {
        TrueConfSDK.getInstance().stop();
        idle();
        JniMethods.Server.reset();
        MyProfile.getContacts().clear();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; work of other threads posts back to it.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * A 16x16 picture of one colour, PNG-encoded as a server keeps it.
     */
    public static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
