/*
 * Checks that the ViewHelper singleton maps LayerType.SOFTWARE to View.LAYER_TYPE_SOFTWARE on a
 * view, and that it reads the density of a view attached to an activity. The xhdpi qualifier sets
 * the density to 320 dpi, which getDpi must return.
 */
package com.vc.gui.logic.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.vc.data.enums.LayerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ViewHelperTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void setsTheLayerTypeAndReadsTheViewsDpi() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        ViewHelper helper = ViewHelper.getInstance();

        helper.setLayerType(view, LayerType.SOFTWARE);
        assertEquals(View.LAYER_TYPE_SOFTWARE, view.getLayerType());
        assertEquals(320, helper.getDpi(view));
    }
}
