/*
 * Drives the call screen from the conference manager's call state, read at creation and on each
 * new intent, then taken from EventCallStateChanged events on the main thread. Every change first
 * undoes the state shown before and then sets up the new one: a fragment from the SDK for placing
 * or receiving a call, the conference view with camera capture for a running conference, and
 * finishing the activity for any other state. Surface callbacks hand the conference surface to
 * SDLHelper and the preview texture to the camera holder.
 */
package com.vc.gui.activities;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.enums.CallState;
import com.vc.data.struct.SurfaceParams;
import com.vc.data.struct.Triple;
import com.vc.gui.logic.opengl.sdl.SDLHelper;
import com.vc.hwlib.video.Camera1APIPreviewHolder;
import com.vc.hwlib.video.VideoSize;
import com.vc.intent.EventCallStateChanged;
import com.vc.interfaces.IConferenceManager;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

/**
 * The call screen: it shows the place-call or the receive-call fragment the SDK gives while the
 * call is set up; while the conference runs it shows the engine's view of it and holds the camera;
 * it closes when the call ends.
 */
public class Call extends TCBaseActivity implements TextureView.SurfaceTextureListener, SurfaceHolder.Callback {

    /**
     * True while the conference room is shown; an incoming call is then not offered for answer.
     */
    public static boolean STATE_CONFERENCE_ROOM_CREATED = false;

    /**
     * One holder serves the whole activity; the texture callbacks fill it and the video manager is
     * given it on each acquire.
     */
    private final Camera1APIPreviewHolder mPreviewHolder = new Camera1APIPreviewHolder();
    private SurfaceView mConferenceView;
    private TextureView mCameraPreview;
    /**
     * The state now on screen. It is null until the first showCallState, so that call's
     * leaveCallState matches neither branch and does nothing.
     */
    private CallState mShownState;
    /**
     * Set only while an observer given in RECEIVE_CALL is bound, so leaveCallState unbinds it once
     * and never unbinds one this activity did not provide.
     */
    private boolean mCallEventObserverProvided = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc_activity_call);
        mConferenceView = findViewById(R.id.callConferenceView);
        mConferenceView.getHolder().addCallback(this);
        mCameraPreview = findViewById(R.id.callCameraPreview);
        mCameraPreview.setSurfaceTextureListener(this);
        EventBus.getDefault().register(this);
        showCallState(getConferenceManager().getCallState());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The state may have moved while the activity was in the back; reading it again keeps the
        // screen in step.
        showCallState(getConferenceManager().getCallState());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDLHelper.SDLResume();
    }

    @Override
    protected void onPause() {
        // The engine's renderer is paused before the activity pauses and resumed only after it has
        // resumed.
        SDLHelper.SDLPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps events from opening a new state during teardown; leaving the
        // shown state then releases the camera or the call observer it held and resets the static
        // flag.
        EventBus.getDefault().unregister(this);
        leaveCallState(mShownState);
        super.onDestroy();
    }

    public void onEventMainThread(EventCallStateChanged event) {
        showCallState(event.getCallState());
    }

    private void showCallState(CallState callState) {
        // A repeated state is ignored, so an event that restates the current state neither
        // rebuilds the fragment nor acquires the camera again; once the activity is finishing,
        // nothing changes.
        if (callState == mShownState || isFinishing()) {
            return;
        }
        leaveCallState(mShownState);
        mShownState = callState;
        switch (callState) {
            case PLACE_CALL:
                showFragment(TrueConfSDK.getInstance().getPlaceCallFragment());
                break;
            case RECEIVE_CALL:
                // The receive-call screen's accept and reject, and TrueConfSDK.acceptCall, come here.
                TrueConfSDK.getInstance().provideCallEventObserver(this::onCallEvent);
                mCallEventObserverProvided = true;
                showFragment(TrueConfSDK.getInstance().getReceiveCallFragment());
                break;
            case CONFERENCE:
                removeFragment();
                STATE_CONFERENCE_ROOM_CREATED = true;
                mConferenceView.setVisibility(View.VISIBLE);
                mCameraPreview.setVisibility(View.VISIBLE);
                // The preview texture may not exist yet here; onSurfaceTextureAvailable acquires
                // again once it arrives, so either order of texture and state ends with the camera
                // acquired.
                App.getManagers().getHardware().getVideo().hardwareCameraCaptureAcquire(mPreviewHolder);
                break;
            default:
                // Every other call state closes the screen.
                finish();
                break;
        }
    }

    private void leaveCallState(CallState callState) {
        if (callState == CallState.RECEIVE_CALL && mCallEventObserverProvided) {
            TrueConfSDK.getInstance().unbindCallEventObserver();
            mCallEventObserverProvided = false;
        } else if (callState == CallState.CONFERENCE) {
            STATE_CONFERENCE_ROOM_CREATED = false;
            mConferenceView.setVisibility(View.GONE);
            mCameraPreview.setVisibility(View.GONE);
            // Released with the views hidden, matching the acquire made when CONFERENCE was shown.
            App.getManagers().getHardware().getVideo().hardwareCameraCaptureRelease();
        }
    }

    /**
     * @param action 0 accepts the incoming call, 1 rejects it
     */
    private boolean onCallEvent(int action) {
        switch (action) {
            case 0:
                return getConferenceManager().acceptCall();
            case 1:
                return getConferenceManager().finishCall();
            // Any other action is refused with false.
            default:
                return false;
        }
    }

    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss avoids the exception a plain commit throws once the activity
        // state is saved, as when an event arrives while the activity is stopped; the change may
        // then be lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.callFragmentContainer, fragment)
                .commitAllowingStateLoss();
    }

    private void removeFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.callFragmentContainer);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        SDLHelper.setGlSurface(mConferenceView);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size and pixel format come from the callback; density and refresh rate are read from the
        // current display on each change.
        SDLHelper.setSurfaceParams(new SurfaceParams(width, height, format,
                getResources().getDisplayMetrics().densityDpi, getWindowManager().getDefaultDisplay().getRefreshRate()));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SDLHelper.surfaceDestroyed();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mPreviewHolder.setTexture(Triple.create(surface, new VideoSize(width, height), mCameraPreview));
        // Acquiring only in CONFERENCE keeps the camera off while a call is being placed or
        // received.
        if (mShownState == CallState.CONFERENCE) {
            App.getManagers().getHardware().getVideo().hardwareCameraCaptureAcquire(mPreviewHolder);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mPreviewHolder.updateSize(new VideoSize(width, height));
        // The view has laid out again at the preview size the camera chose; the start the camera
        // waits for is carried out on it.
        if (mShownState == CallState.CONFERENCE) {
            App.getManagers().getHardware().getVideo().hardwareCameraCaptureAcquire(mPreviewHolder);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the SurfaceTexture; the holder drops its
        // reference first so the released texture is not used.
        mPreviewHolder.setTexture(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private static IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }
}
