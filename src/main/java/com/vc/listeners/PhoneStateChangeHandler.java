/*
 * Puts an active conference on hold while a phone call rings or is off-hook, and takes it off hold
 * when the phone returns to idle. Going on hold mutes audio playback and recording and switches to
 * screen sharing. After 200 ms it starts sending a 480 by 320 frame, the user's avatar marked
 * "HOLD", to the native layer every 10 seconds. Leaving hold unmutes, cancels the pending or
 * repeating frame, and restores the screen-sharing state saved when hold began. The static isHold
 * flag is swapped with compareAndSet, so each start or end takes effect once even if it is
 * reported repeatedly.
 */
package com.vc.listeners;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.tasks.DecodeAvatarTask;

import java.nio.ByteBuffer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PhoneStateChangeHandler extends PhoneStateListener {
    /**
     * Lazily created singleton; getInstance uses double-checked locking on the class.
     */
    private static PhoneStateChangeHandler INSTANCE;
    private static final String TAG = PhoneStateChangeHandler.class.getSimpleName();

    private static AtomicBoolean isHold = new AtomicBoolean(false);
    /**
     * Holds the scheduler started by the latest sendHoldImage run; onCallEnded shuts it down.
     */
    private static ScheduledExecutorService executorService;
    /**
     * Screen-sharing state returned by applyScreenSharing(true) when hold began; it is put back
     * when the call ends.
     */
    private boolean m_prevScreenSharingState = false;
    /**
     * Kept in a field so that the very same Runnable can later be removed from the handler.
     */
    private final Runnable mSendHoldImage = this::sendHoldImage;

    /**
     * Last reported telephony call state, starting at idle; it is used to detect the transition
     * into idle.
     */
    private final AtomicInteger mPhoneStateHolder = new AtomicInteger(TelephonyManager.CALL_STATE_IDLE);

    private PhoneStateChangeHandler() { }

    public static PhoneStateChangeHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (PhoneStateChangeHandler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PhoneStateChangeHandler();
                }
            }
        }
        return INSTANCE;
    }

    public int getState() {
        return mPhoneStateHolder.get();
    }

    public boolean isCallStateIdle() {
        return mPhoneStateHolder.get() == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Forgets the last state without running onCallEnded, so the hold flag and mutes stay as they
     * are.
     */
    public void resetToIdle() {
        mPhoneStateHolder.set(TelephonyManager.CALL_STATE_IDLE);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK) {
            onCallStarted();
        } else {
            if (state == TelephonyManager.CALL_STATE_IDLE && mPhoneStateHolder.get() != state) {
                onCallEnded();
            }
        }

        mPhoneStateHolder.set(state);
        super.onCallStateChanged(state, incomingNumber);
    }

    public void onCallStarted() {
        // Outside a conference nothing happens and isHold stays false, so a later idle report also
        // does nothing.
        if (!App.getManagers().getAppLogic().getConferenceManager().isConference()) {
            return;
        }

        // Only the false-to-true switch proceeds. Ringing followed by off-hook therefore mutes and
        // schedules the frame once.
        if (isHold.compareAndSet(false, true)) {
            App.getManagers().getHardware().getAudio().mutePlayer(true);
            App.getManagers().getHardware().getAudio().muteRecorder(true);

            m_prevScreenSharingState = App.getManagers().getHardware().getVideo().applyScreenSharing(true);
            App.getHandler().postDelayed(mSendHoldImage, 200);
        }
    }

    public void onCallEnded() {
        // Only the true-to-false switch proceeds, so an idle report without a prior hold changes
        // nothing.
        if (isHold.compareAndSet(true, false)) {
            App.getManagers().getHardware().getAudio().mutePlayer(false);
            App.getManagers().getHardware().getAudio().muteRecorder(false);

            // Drops the hold frame not sent yet and stops its periodic resending.
            App.getHandler().removeCallbacks(mSendHoldImage);
            if (executorService != null) {
                executorService.shutdown();
            }
            // The saved state goes to both the native layer and the local video side, undoing the
            // forced sharing from onCallStarted.
            App.getManagers().getAppLogic().getJniManager().SetScreenSharing(m_prevScreenSharingState);
            App.getManagers().getHardware().getVideo().applyScreenSharing(m_prevScreenSharingState);
        }
    }

    /**
     * Registers a single 480 by 320 capture format, draws the avatar with a dimmed rounded box and
     * a red centred "HOLD", then copies the raw pixels to a direct buffer. Each run replaces
     * executorService with a new single-thread scheduler.
     */
    public void sendHoldImage() {
        configureJni(1, 480, 320);
        final int const_width = 480;
        final int const_height = 320;
        float borderRadius = 5;
        Bitmap immutableBitmap = DecodeAvatarTask.getAvatarByPeerId(MyProfile.getMyId(), const_width, const_height, true);
        final Bitmap bitmap;
        if (immutableBitmap != null) {
            // The decoded avatar may be immutable, so drawing happens on a mutable ARGB_8888 copy.
            // Without an avatar, a blank bitmap of the same target size is used.
            bitmap = immutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitmap = Bitmap.createBitmap(const_width, const_height, Bitmap.Config.ARGB_8888);
        }


        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // An alpha of 150 out of 255 makes the black box semi-transparent over the avatar.
        paint.setAlpha(150);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

// draw rectangle
        RectF backgroundRect = new RectF(48, 80, const_width - 48, const_height - 80);
        // The 48 px side margins and 80 px top and bottom margins leave a 384 by 160 box centred
        // in the 480 by 320 frame.
        canvas.drawRoundRect(backgroundRect, borderRadius, borderRadius, paint);

        paint.setColor(Color.RED);
        paint.setTextSize(110);
        paint.setTextAlign(Paint.Align.CENTER);

        // With centre alignment, x is the canvas middle. The baseline is shifted by half of
        // descent plus ascent (ascent is negative), which centres the glyphs vertically.
        String drawnText = "HOLD";

// The y position is defined by the right descent
        int textY = (int) (canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2);
// draw text on top of rectangle at same location
        canvas.drawText(drawnText, canvas.getWidth() / 2, textY, paint);
        // For a 480 by 320 ARGB_8888 bitmap this is 480 × 320 × 4 = 614400 bytes.
        final ByteBuffer decompressedImage = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(decompressedImage);
        executorService = new ScheduledThreadPoolExecutor(1);
        // Sends the same buffer at once and then every 10 seconds until onCallEnded shuts the
        // scheduler down. The value 1920 equals 480 × 4, the byte length of one row at 4 bytes per
        // pixel.
        executorService.scheduleAtFixedRate(
                () -> App.getManagers().getAppLogic().getJniManager().OnVideoScreenImageReady(
                        decompressedImage, const_width, const_height, 4, 1920, 1
                ), 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Turns screen sharing on in the native layer and declares exactly one capture resolution. The
     * push is wrapped between the begin and end enumeration calls, and 30 is passed as the last
     * argument.
     */
    public void configureJni(int format, int width, int height) {
        JniMethodConvention jniManager = App.getManagers().getAppLogic().getJniManager();
        jniManager.SetScreenSharing(true);
        jniManager.BeginCameraEnumerate(true);
        jniManager.PushCameraResolution(format, width, height, 30);
        jniManager.EndCameraEnumerate();
    }

    public static boolean isHold() {
        return isHold.get();

    }
}
