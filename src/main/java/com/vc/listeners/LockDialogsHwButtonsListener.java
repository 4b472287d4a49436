package com.vc.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the search key from reaching a shown dialog; the back key still cancels it.
 */
public class LockDialogsHwButtonsListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
