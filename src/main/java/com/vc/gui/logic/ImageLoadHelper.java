/*
 * Decodes each image resource with the app context and passes its pixels, width and height to the
 * engine under the resource's id.
 */
package com.vc.gui.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vc.app.App;
import com.vc.data.enums.ImageResource;
import com.vc.jnilib.convention.JniMethodConvention;

import java.nio.ByteBuffer;

/**
 * Hands the engine the images of its in-call controls as RGBA pixels.
 */
public class ImageLoadHelper {

    /**
     * An image that can't be decoded is left out.
     */
    public void loadResToJni(ImageResource[] resources) {
        JniMethodConvention jni = App.getManagers().getAppLogic().getJniManager();
        for (ImageResource resource : resources) {
            Bitmap bitmap = BitmapFactory.decodeResource(App.getAppContext().getResources(), resource.getResId());
            if (bitmap == null) {
                continue;
            }
            // Pixels are handed over as 4 bytes each only after conversion to ARGB_8888; for
            // example, a 64×64 image gives 16384 bytes.
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            // allocate makes a heap buffer, so array() below returns the bytes that
            // copyPixelsToBuffer filled.
            ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            jni.SDL_LoadImageResource(resource.getId(), pixels.array(), bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
