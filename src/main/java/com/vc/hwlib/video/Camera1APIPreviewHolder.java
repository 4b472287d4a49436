/*
 * Keeps the preview texture object, its current VideoSize and the View that shows it as one triple
 * inside an AtomicReference, so any thread reads the three together and never a mix from two
 * updates. setTexture installs a triple, updateSize swaps in a copy with a new size,
 * getPreviewTexture and isUsable read the current triple, and updateAspectRatio posts a relayout
 * onto the view's thread.
 */
package com.vc.hwlib.video;

import android.view.View;

import com.vc.data.struct.Triple;

import java.util.concurrent.atomic.AtomicReference;

public final class Camera1APIPreviewHolder implements CameraTextureWrapper {

    private final AtomicReference<Triple<Object, VideoSize, View>> texture = new AtomicReference<>();
    /**
     * One shared Runnable instance lets removeCallbacks in updateAspectRatio cancel a pending
     * post, so a burst of calls leads to a single layout pass.
     */
    private final Runnable requestLayoutAction = new Runnable() {
        @Override
        public void run() {
            Triple<Object, VideoSize, View> currentTexture = texture.get();
            if (currentTexture != null) {
                //request recalculate MEASURED_SIZE (onMeasured)
                currentTexture.third.requestLayout();


            }
        }
    };

    public void setTexture(Triple<Object, VideoSize, View> texture) {
        this.texture.set(texture);
    }

    public boolean updateSize(VideoSize size) {
        Triple<Object, VideoSize, View> currentTexture = texture.get();
        if (size != null && currentTexture != null) {
            // An equal size changes nothing and returns false; a null size or no texture also
            // returns false.
            if (!currentTexture.second.equals(size)) {
                Triple<Object, VideoSize, View> newTexture = Triple.create(currentTexture.first, size, currentTexture.third);
                // Fails and returns false if another thread replaced the triple after it was read,
                // so a stale size never overwrites a newer texture.
                return texture.compareAndSet(currentTexture, newTexture);
            }
        }
        return false;
    }

    @Override
    public Object getPreviewTexture() {
        Triple<Object, VideoSize, View> currentTexture = texture.get();
        return currentTexture == null ? null : currentTexture.first;
    }

    @Override
    public boolean isUsable(VideoSize size) {
        Triple<Object, VideoSize, View> currentTexture = texture.get();
        return currentTexture != null && currentTexture.second.equals(size);
    }

    @Override
    public void updateAspectRatio() {
        Triple<Object, VideoSize, View> currentTexture = texture.get();
        if (currentTexture != null) {
            currentTexture.third.removeCallbacks(requestLayoutAction);
            currentTexture.third.post(requestLayoutAction);
        }
    }
}
