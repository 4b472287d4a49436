/*
 * Checks that the menu dialog fragment builds its view from the configuration its host returns,
 * and that clicks on its buttons and items reach the listener and close the dialog. showMenuDialog
 * is given the dialog id and extras, and the host answers onConfigureMenuDialog by reading "name"
 * and "peer" from those extras, adding one item with id 7 and one OK button, and naming itself as
 * listener. A logged-in GUI session starts before each activity is built and stops after the
 * activity is destroyed.
 */
package com.vc.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.gui.GuiTestSession;
import com.vc.gui.dialogs.MenuDialogFragment.MenuDialogConfiguration;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuDialogFragmentTest {

    /**
     * The host both configures the dialog and listens to it; clicks records each command it
     * receives, in order.
     */
    public static class Host extends FragmentActivity
            implements MenuDialogFragment.MenuDialogCallBack, MenuDialogFragment.MenuDialogListener {
        final List<Integer> clicks = new ArrayList<>();

        @Override
        public MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle extras) {
            // Chained configuration: the title and peer come from the extras given to
            // showMenuDialog, so the view's title proves that the extras were passed through.
            return new MenuDialogConfiguration()
                    .setTitle(extras.getString("name"))
                    .setPeerId(extras.getString("peer"))
                    .addMenuItem(7, R.string.btn_chat, R.drawable.tc_ic_action_btn_chat)
                    .addMenuButton(MenuDialogFragment.DIALOG_BUTTON_OK, R.string.yes)
                    .setMenuListener(this);
        }

        @Override
        public void onMenuButtonClick(int cmd) {
            clicks.add(cmd);
        }
    }

    private ActivityController<Host> activity;
    private Host host;

    @Before
    public void setUp() {
        GuiTestSession.loginAsUser();
        // setup() takes the activity through resume, so that a fragment can be shown on it.
        activity = Robolectric.buildActivity(Host.class).setup();
        host = activity.get();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the session stops, so the dialog goes away while the
        // session it reads still exists.
        activity.destroy();
        GuiTestSession.stop();
    }

    /**
     * The dialog's content view only exists after the show transaction has run, which is why the
     * idle comes before getView.
     */
    private View show() {
        Bundle args = new Bundle();
        args.putString("name", "Alice");
        args.putString("peer", "alice");
        DialogFragment dialog = MenuDialogFragment.showMenuDialog(host, MenuDialogFragment.GRID_USER_DIALOG_ID, args);
        GuiTestSession.idle();
        return dialog.getView();
    }

    @Test
    public void showsTheHostsConfigurationAndAButtonReachesTheListener() {
        View view = show();

        assertEquals("Alice", ((TextView) view.findViewById(R.id.menuDialogTitle)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.menuDialogTitleIcon).getVisibility());
        LinearLayout buttons = view.findViewById(R.id.buttonsContainer);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        Button ok = (Button) buttons.getChildAt(0);
        assertEquals("Yes", ok.getText().toString());

        ok.performClick();
        GuiTestSession.idle();
        assertEquals(List.of(MenuDialogFragment.DIALOG_BUTTON_OK), host.clicks);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("menu_dialog_13"));
    }

    @Test
    public void itemsAreShownAndAClickSendsTheItemId() {
        View view = show();

        LinearLayout items = view.findViewById(R.id.menuDialogItems);
        assertEquals(1, items.getChildCount());
        Button item = (Button) items.getChildAt(0);
        assertEquals(host.getString(R.string.btn_chat), item.getText().toString());

        item.performClick();
        GuiTestSession.idle();
        assertEquals(List.of(7), host.clicks);
        assertFalse(view.isAttachedToWindow());
    }
}
