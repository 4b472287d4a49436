/*
 * Checks the camera and microphone permissions; when both are held it starts the connect step at
 * once, otherwise it asks and starts it only if every answer is a grant. The activity finishes
 * after either path.
 */
package com.vc.gui.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vc.tasks.AppStatesExecutor;

/**
 * Asks for the camera and the microphone. The SDK goes on (connects to the server) once both are
 * granted; refused, it stays unconnected.
 */
public class PermissionActivity extends TCBaseActivity {
    public static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final int REQUEST_CODE = 1;

    public static boolean isGranted(Context context) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isGranted(this)) {
            AppStatesExecutor.getInstance().runConnect();
            finish();
        } else if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives empty results, which the loop alone would leave as true; the
        // length check makes it a refusal, e.g. {} gives 0 != 2, so false.
        boolean granted = requestCode == REQUEST_CODE && grantResults.length == PERMISSIONS.length;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            AppStatesExecutor.getInstance().runConnect();
        }
        finish();
    }
}
