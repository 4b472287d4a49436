package com.vc.interfaces;

/**
 * Gives the GUI resources that non-GUI code needs.
 */
public interface AppGuiCompatibilityHelper {
    StatusBarResources getStatusBarResources();
}
