package com.vc.interfaces.observer;

import android.os.Bundle;

/**
 * Implemented by an activity that shows alert dialogs; each call gets the dialog's arguments.
 */
public interface OnDialogFragmentListener {
    void onPositiveClick(Bundle args);
    void onNegativeClick(Bundle args);
    void onDialogFragmentCancel(Bundle args);
}
