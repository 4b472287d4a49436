package com.vc.interfaces;

/**
 * A platform audio effect bound to an audio session.
 */
public interface CustomAudioEffect {
    void initAudioSource(int audioSessionId);
    /**
     * True when the device offers the effect.
     */
    boolean isAvailable();
    /**
     * True when the effect also works once enabled.
     */
    boolean isUsable();
    boolean isEnabled();
    void setEnabled(boolean isEnabled);
    void release();
}
