/*
 * Checks, under Robolectric, that the alert dialog fragment shows the title, message and button
 * labels from its argument bundle and sends each button press, cancel and hide to the host
 * activity. The host implements the listener and records every callback as one string made of the
 * kind of call and the bundle's "dialog" value, so each test compares a single list. Every dialog
 * is opened through the show helper, which tags the bundle, runs the main looper until the
 * fragment transaction has made the dialog, and returns that dialog.
 */
package com.vc.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.vc.interfaces.observer.OnDialogFragmentListener;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {

    /**
     * Host activity that stores callbacks in call order; an entry such as "negative leave" joins
     * the kind of call with the "dialog" argument, which proves that the bundle passed to show
     * reaches the listener.
     */
    public static class Host extends FragmentActivity implements OnDialogFragmentListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onPositiveClick(Bundle args) {
            calls.add("positive " + args.getString("dialog"));
        }

        @Override
        public void onNegativeClick(Bundle args) {
            calls.add("negative " + args.getString("dialog"));
        }

        @Override
        public void onDialogFragmentCancel(Bundle args) {
            calls.add("cancel " + args.getString("dialog"));
        }
    }

    private Host host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Puts "leave" under "dialog" in every bundle, so each recorded string ends with it. The
     * looper must run because showDialogFragment only commits a transaction, and without the idle
     * the dialog would not exist yet.
     */
    private AlertDialog show(Bundle args) {
        args.putString("dialog", "leave");
        AlertDialogFragment.showDialogFragment(host, args);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsArgumentsWithYesNoAndAButtonReachesTheHost() {
        Bundle args = new Bundle();
        args.putString(AlertDialogFragment.ARG_TITLE, "Leave");
        args.putString(AlertDialogFragment.ARG_TEXT, "Leave the call?");
        AlertDialog dialog = show(args);

        assertTrue(dialog.isShowing());
        assertEquals("Leave", shadowOf(dialog).getTitle().toString());
        assertEquals("Leave the call?", shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work that the click posted before the host's list and the dialog's state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("negative leave"), host.calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void labelsFromArgumentsAndTitleAsMessageWithoutText() {
        Bundle args = new Bundle();
        args.putString(AlertDialogFragment.ARG_TITLE, "Leave?");
        args.putString(AlertDialogFragment.ARG_POSITIVE_OPTION, "Leave");
        args.putString(AlertDialogFragment.ARG_NEGATIVE_OPTION, "Stay");
        AlertDialog dialog = show(args);

        assertEquals("Leave?", shadowOf(dialog).getMessage().toString());
        assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("positive leave"), host.calls);
    }

    @Test
    public void searchKeyIsSwallowedAndCancelReachesTheHost() {
        AlertDialog dialog = show(new Bundle());

        // dispatchKeyEvent returns true, meaning the search key was consumed, and the dialog must
        // still be showing afterwards.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
        assertTrue(dialog.isShowing());

        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel leave"), host.calls);
    }

    @Test
    public void hideDismissesAndRemovesTheDialog() {
        AlertDialog dialog = show(new Bundle());

        AlertDialogFragment.hideDialogFragment(host);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertNull(host.getSupportFragmentManager().findFragmentByTag(host.getString(R.string.tag_alert_dialog)));
        assertTrue(host.calls.isEmpty());
    }
}
