package com.vc.model;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;

/**
 * Reads the addresses the app is configured with.
 */
public class PropertiesChecker {

    /**
     * The social manifest URL from the settings, never null; "" means there is none to load.
     */
    public static String getUrlSocialManifest() {
        return new PreferencesManager(App.getAppContext()).getSocialManifestUrl();
    }
}
