package com.vc.gui.logic;

import com.vc.app.App;
import com.vc.data.enums.TextResource;
import com.vc.jnilib.convention.JniMethodConvention;

/**
 * Hands the engine the texts of its in-call controls in the app's language.
 */
public class TextLoadHelper {

    public void loadResToJni(TextResource[] resources) {
        JniMethodConvention jni = App.getManagers().getAppLogic().getJniManager();
        for (TextResource resource : resources) {
            jni.SDL_LoadTextResource(resource.getId(), App.getAppContext().getString(resource.getResId()));
        }
    }
}
