package com.vc.intent;

/**
 * Events posted when the engine's in-call commands are applied.
 */
public class JNICallback {

    /**
     * Screen sharing was switched.
     */
    public static class ScreenSharingEvent {

        private final boolean mEnabled;

        public ScreenSharingEvent(boolean enabled) {
            mEnabled = enabled;
        }

        public boolean isEnabled() {
            return mEnabled;
        }
    }

    /**
     * Casting to a remote display was switched.
     */
    public static class GoogleCastEvent {

        private final boolean mEnabled;

        public GoogleCastEvent(boolean enabled) {
            mEnabled = enabled;
        }

        public boolean isEnabled() {
            return mEnabled;
        }
    }
}
