package com.vc.gui.dialogs;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.vc.app.App;

public class AlertGenerator {

    /**
     * Shows a short toast from any thread; it is posted to the main thread.
     */
    public static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
