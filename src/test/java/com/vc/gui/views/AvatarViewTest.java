/*
 * Checks that the avatar view shows a peer's picture from the fake server scaled to the view's
 * size, refreshes when that picture changes, shares decoded bitmaps per peer and size, and falls
 * back to an empty drawable. Each picture is a PNG of a single colour, so the colour of a view's
 * centre pixel tells which picture it shows. Loading completes later than setPeerId returns, so
 * the tests poll with idleUntil rather than asserting after a single idle. Native graphics mode
 * makes decoding and getPixel work on real pixel data.
 */
package com.vc.gui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vc.gui.GuiTestSession;
import com.vc.jnilib.JniMethods;
import com.vc.videochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The avatar cache is process-wide, so each test uses its own peer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarViewTest {

    private ActivityController<Activity> activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        GuiTestSession.loginAsUser();
        activity = Robolectric.buildActivity(Activity.class).setup();
        root = new LinearLayout(activity.get());
        activity.get().setContentView(root);
    }

    @After
    public void tearDown() {
        activity.destroy();
        GuiTestSession.stop();
    }

    /**
     * The view is square and its layout params give the size the picture is scaled to, as the
     * width checks in the tests show.
     */
    private AvatarView addView(int size) {
        AvatarView view = new AvatarView(root.getContext());
        root.addView(view, new ViewGroup.LayoutParams(size, size));
        return view;
    }

    /**
     * Returns 0 while no bitmap exists yet; none of the colours the tests wait for is 0, so
     * idleUntil keeps polling until a picture arrives.
     */
    private static int centre(AvatarView view) {
        Bitmap bitmap = view.getBitmap();
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void showsThePeersPictureScaledAndRefreshesWhenItChanges() {
        JniMethods.Server.setPicture("dave", GuiTestSession.png(Color.RED));
        AvatarView view = addView(30);

        view.setPeerId("dave");
        GuiTestSession.idleUntil(() -> view.getBitmap() != null);
        assertEquals(30, view.getBitmap().getWidth());
        assertEquals(Color.RED, centre(view));

        JniMethods.Server.setPicture("dave", GuiTestSession.png(Color.BLUE));
        GuiTestSession.idleUntil(() -> centre(view) == Color.BLUE);
    }

    @Test
    public void aPictureUpdateDropsEverySizeOfThePeer() {
        JniMethods.Server.setPicture("alice", GuiTestSession.png(Color.GREEN));
        AvatarView view = addView(40);
        view.setPeerId("alice");
        GuiTestSession.idleUntil(() -> view.getBitmap() != null);
        view.setLayoutParams(new LinearLayout.LayoutParams(64, 64));
        view.setPeerId("alice");
        GuiTestSession.idleUntil(() -> view.getBitmap() != null && view.getBitmap().getWidth() == 64);

        JniMethods.Server.setPicture("alice", GuiTestSession.png(Color.RED));
        GuiTestSession.idleUntil(() -> centre(view) == Color.RED);
        assertEquals(64, view.getBitmap().getWidth());
    }

    @Test
    public void aPictureUpdateReachesOnlyTheViewsOfThatPeer() {
        JniMethods.Server.setPicture("alice", GuiTestSession.png(Color.GREEN));
        JniMethods.Server.setPicture("bob", GuiTestSession.png(Color.RED));
        AvatarView other = addView(26);
        AvatarView view = addView(26);
        other.setPeerId("alice");
        view.setPeerId("bob");
        GuiTestSession.idleUntil(() -> other.getBitmap() != null && view.getBitmap() != null);

        JniMethods.Server.setPicture("bob", GuiTestSession.png(Color.BLUE));
        GuiTestSession.idleUntil(() -> centre(view) == Color.BLUE);
        assertEquals(Color.GREEN, centre(other));
    }

    @Test
    public void aPeerWithoutPictureKeepsTheEmptyPicture() {
        JniMethods.Server.setPicture("alice", GuiTestSession.png(Color.GREEN));
        AvatarView view = addView(28);
        AvatarView later = addView(28);
        view.setEmptyResId(R.drawable.tc_ic_action_btn_chat);

        view.setPeerId("bob");
        later.setPeerId("alice");
        // decodes run one at a time in order: alice's picture comes after bob's decode is done
        GuiTestSession.idleUntil(() -> later.getBitmap() != null);

        // Drawables are compared by constant state because each getDrawable call can return a new
        // Drawable object that shares the same constant state.
        assertSame(root.getContext().getDrawable(R.drawable.tc_ic_action_btn_chat).getConstantState(),
                view.getDrawable().getConstantState());
    }

    @Test
    public void theCacheKeepsOnePicturePerPeerAndSize() {
        JniMethods.Server.setPicture("carol", GuiTestSession.png(Color.GREEN));
        AvatarView first = addView(20);
        AvatarView second = addView(20);
        AvatarView larger = addView(24);

        first.setPeerId("carol");
        GuiTestSession.idleUntil(() -> first.getBitmap() != null);
        second.setPeerId("carol");
        // A single idle is enough here because the second view's bitmap is expected to come from
        // the cache.
        GuiTestSession.idle();
        assertSame(first.getBitmap(), second.getBitmap());

        larger.setPeerId("carol");
        GuiTestSession.idleUntil(() -> larger.getBitmap() != null);
        assertEquals(24, larger.getBitmap().getWidth());
        assertNotSame(first.getBitmap(), larger.getBitmap());
    }

    @Test
    public void aLateDecodeOfAFormerPeerIsNotShown() {
        JniMethods.Server.setPicture("alice", GuiTestSession.png(Color.GREEN));
        JniMethods.Server.setPicture("bob", GuiTestSession.png(Color.RED));
        AvatarView cached = addView(34);
        cached.setPeerId("bob");
        GuiTestSession.idleUntil(() -> cached.getBitmap() != null);
        AvatarView view = addView(34);
        AvatarView later = addView(36);

        view.setPeerId("alice");
        view.setPeerId("bob");
        later.setPeerId("alice");
        // decodes run one at a time in order: later's comes after view's decode of alice
        GuiTestSession.idleUntil(() -> later.getBitmap() != null);
        assertEquals(Color.RED, centre(view));
    }

    @Test
    public void onATelevisionTheEmptyPictureIsTheBackground() {
        shadowOf(root.getContext().getSystemService(UiModeManager.class))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        AvatarView view = addView(20);
        view.setEmptyResId(R.drawable.tc_ic_action_btn_chat);
        assertSame(root.getContext().getDrawable(R.drawable.tc_ic_action_btn_chat).getConstantState(),
                view.getBackground().getConstantState());
    }
}
