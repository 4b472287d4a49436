/*
 * Routes SDL commands to the app's video, audio and JNI layers and wraps SDLJniHelper's view
 * calls. sendMessage packs a numeric command into a Message on one static SDLCommandHandler.
 * handleMessage turns that number back into an SDLCommand and runs the matching camera, flash,
 * audio, hang-up, resource-loading or EventBus action. The static surface, pause and resume
 * methods only forward to the SDLJniHelper singleton, whose first use runs its native
 * initialization.
 */
package com.vc.gui.logic.opengl.sdl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.vc.app.App;
import com.vc.data.enums.ImageResource;
import com.vc.data.enums.TextResource;
import com.vc.data.struct.SurfaceParams;
import com.vc.gui.logic.ImageLoadHelper;
import com.vc.gui.logic.TextLoadHelper;
import com.vc.intent.JNICallback;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.IVideoManager;
import com.vc.jnilib.convention.JniMethodConvention;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicReference;

public class SDLHelper {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM makes that
     * class initialization thread-safe.
     */
    private static final class SingletonHolder {
        public static final SDLHelper HOLDER_INSTANCE = new SDLHelper();

    }

    private SDLHelper() {
    }

    public static SDLHelper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * Base value of user-defined SDL commands
     */
    private static final int COMMAND_USER = 32768;
    private static final String TAG = "SDLHelper";
    private static final boolean PRINT_LOG = false;
    private static final boolean RUN_SDL_COMMANDS_IN_UI_THREAD = true;
    /**
     * Constant - String HangupDialogFragment tag attribute
     */
    private static final String HANGUP_DIALOG_TAG = "HANGUP_DIALOG_FRAGMENT";
    private static final AtomicReference mSDLThread = new AtomicReference(null);
    /**
     * Single handler that executes the SDL commands
     */
    private static final SDLCommandHandler sCommandHandler = new SDLCommandHandler();

    /**
     * Each wrapper goes through SDLJniHelper.getInstance, so whichever is called first also
     * triggers SDL native initialization.
     */
    public static void SDLResume() {
        SDLJniHelper.getInstance().SDLResume();
    }

    public static void SDLPause() {
        SDLJniHelper.getInstance().SDLPause();
    }

    public static void clearGlSurface() {
        SDLJniHelper.getInstance().clearGlSurface();
    }

    public static void setSurfaceParams(SurfaceParams params) {
        SDLJniHelper.getInstance().setSurfaceParams(params);
    }

    public static void setGlSurface(SurfaceView glSurface) {
        SDLJniHelper.getInstance().setGlSurface(glSurface);
    }

    public static void surfaceDestroyed() {
        SDLJniHelper.getInstance().surfaceDestroyed();
    }


    /**
     * The int argument is boxed into an Integer and carried in Message.obj, because the handler
     * only has an Object overload. The return value is Handler.sendMessage's result, which is true
     * when the message was queued.
     */
    public static boolean sendMessage(SDLCommand command, int arg) {
        return sCommandHandler.sendCommand(command.toInt(), arg);
    }

    public static boolean sendMessage(SDLCommand command, Object obj) {
        return sCommandHandler.sendCommand(command.toInt(), obj);
    }

    /**
     * Raw command numbers are accepted too; a number that matches no SDLCommand ends up in
     * onUnhandledMessage.
     */
    public static boolean sendMessage(int command, int arg) {
        return sCommandHandler.sendCommand(command, arg);
    }

    public static boolean sendMessage(int command, Object obj) {
        return sCommandHandler.sendCommand(command, obj);
    }

    /**
     * Both events go to the default EventBus, and handleMessage only ever passes true.
     */
    private static void onScreenSharingApplied(boolean enabled) {
        EventBus.getDefault().post(new JNICallback.ScreenSharingEvent(enabled));
    }

    private static void onGoogleCastApplied(boolean enabled) {
        EventBus.getDefault().post(new JNICallback.GoogleCastEvent(enabled));
    }

    public enum SDLCommand {
        // 1
        COMMAND_CHANGE_TITLE(1),
        // 2
        COMMAND_UNUSED(2),
        // 3
        COMMAND_TEXTEDIT_HIDE(3),
        // 32771
        SDL_UPDATE(COMMAND_USER + 3),
        // 32773
        SDL_LOAD_RESOURCES(COMMAND_USER + 5),
        // 32775
        CMD_CAMERA_SWITCH(COMMAND_USER + 7),
        // 32776
        CMD_CAMERA_FLASH_ON(COMMAND_USER + 8),
        // 32777
        CMD_CONFERENCE_HANGUP(COMMAND_USER + 9),
        // 32778
        CMD_CAMERA_FLASH_OFF(COMMAND_USER + 10),
        // 32779
        CMD_OPEN_CHAT(COMMAND_USER + 11),
        // 32780
        CMD_CAMERA_SWITCH_PAUSE(COMMAND_USER + 12),
        // 32781
        SWITCH_TO_NEXT_AUDIO(COMMAND_USER + 13),
        // 32782
        CMD_SCREEN_SHARE(COMMAND_USER + 14),
        // 32783
        CMD_MIRACAST(COMMAND_USER + 15),
        // 32784
        CMD_MUTE_AUDIO_CAPTURER(COMMAND_USER + 16),;
        /**
         * Constant value
         */
        private int value;

        /**
         * @param commandArg - numeric type int
         */
        SDLCommand(int commandArg) {
            this.value = commandArg;
        }

        /**
         * @param v - numeric command value
         * @return the command with this value, or COMMAND_UNUSED if there is none
         */
        public static SDLCommand getType(int v) {
            // Unknown numbers fall back to COMMAND_UNUSED, which has no case in handleMessage and
            // so reaches the default branch. Example: getType(32777) returns
            // CMD_CONFERENCE_HANGUP, while getType(5) returns COMMAND_UNUSED.
            SDLCommand t = COMMAND_UNUSED; // 2
            for (SDLCommand next : values()) {
                if (next.toInt() == v) {
                    t = next;
                    break;
                }
            }
            return t;
        }

        public int toInt() {
            return this.value;
        }
    }

    /**
     * Command Handler for Java layer
     */
    private static class SDLCommandHandler extends Handler {

        private static final String TAG = SDLCommandHandler.class.getSimpleName();

        private final ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();
        private final TextLoadHelper mTextLoadHelper = new TextLoadHelper();

        /**
         * Handler's no-argument constructor binds to the current thread's Looper. Since
         * sCommandHandler is built during SDLHelper's class initialization, commands run on the
         * thread that first initializes SDLHelper, and that thread must have a Looper.
         */
        public SDLCommandHandler() {
            super();
        }

        public SDLCommandHandler(Looper looper) {
            super(looper);
        }

        /**
         * @param obj - it may be any kind of object , object that passed as a param
         */
        protected boolean sendCommand(int command, Object obj) {
            // obtainMessage takes a Message from the pool; the command is stored in arg1 and the
            // payload in obj.
            final Message msg = this.obtainMessage();
            msg.arg1 = command;
            msg.obj = obj;

            return this.sendMessage(msg);
        }

        /**
         * Executes the SDL command carried in the message
         *
         * @param msg - contains command which we should execute
         */
        @Override
        public void handleMessage(Message msg) {
            // Besides unknown numbers, COMMAND_CHANGE_TITLE, COMMAND_TEXTEDIT_HIDE and SDL_UPDATE
            // also have no case and reach the default branch.
            final SDLCommand command = SDLCommand.getType(msg.arg1);

            switch (command) {
                case SDL_LOAD_RESOURCES:
                    // Text resources are pushed to JNI before image resources.
                    mTextLoadHelper.loadResToJni(TextResource.values());
                    mImageLoadHelper.loadResToJni(ImageResource.values());
                    break;

                case CMD_CONFERENCE_HANGUP:
                    getJniManager().HangupStack(true);
                    break;

                case CMD_CAMERA_SWITCH:
                    switchCamera();
                    break;

                case CMD_CAMERA_FLASH_ON:
                    switchCameraFlash(true);
                    break;

                case CMD_CAMERA_FLASH_OFF:
                    switchCameraFlash(false);
                    break;

                // Consumed with no action, so it never reaches onUnhandledMessage.
                case CMD_OPEN_CHAT:
                    break;

                case CMD_CAMERA_SWITCH_PAUSE:
                    switchCameraEnable();
                    break;

                case SWITCH_TO_NEXT_AUDIO:
                    switchAudio();
                    break;

                case CMD_SCREEN_SHARE:
                    SDLHelper.onScreenSharingApplied(true);
                    break;

                case CMD_MIRACAST:
                    SDLHelper.onGoogleCastApplied(true);
                    break;

                case CMD_MUTE_AUDIO_CAPTURER:
                    muteAudioCapturer();
                    break;

                default:
                    // we can't handle all possible messages always, so we pass unhandled messages here
                    onUnhandledMessage(msg.arg1, msg.obj);
                    break;
            }
        }


        /** Apply this to handle messages with unknown type */
        protected boolean onUnhandledMessage(int command, Object param) {
            return false;
        }

        private JniMethodConvention getJniManager() {
            return App.getManagers().getAppLogic().getJniManager();
        }

        private ICameraManager getCameraManager() {
            return getVideo().getCameraManager();
        }

        private IVideoManager getVideo() {
            return App.getManagers().getHardware().getVideo();
        }

        private IAudioManager getAudio() {
            return App.getManagers().getHardware().getAudio();
        }

        /**
         * In the foreground, stops the camera if it is enabled and otherwise calls
         * onBackForeground; in the background this step is skipped.
         */
        private void switchCameraEnable() {
            if (App.isAppForeground()) {
                boolean enabled = getVideo().isCameraEnabled();
                if (enabled) {
                    getCameraManager().commandStopCamera();
                } else {
                    getCameraManager().onBackForeground();
                }
            }
            // 250 ms later, on App's handler, the camera-enabled flag is read again and its
            // inverse is passed to setCameraState, whether or not the app is in the foreground.
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getVideo().setCameraState(!getVideo().isCameraEnabled(), true);
                }
            }, 250);
        }

        private void switchAudio() {
            getAudio().switchAudioOut(-1);
        }

        private void muteAudioCapturer() {
            // Reads the current mute state and sets the recorder to the opposite, so each command
            // toggles it.
            final boolean isAudioMuted = getAudio().getMuteState(true);
            getAudio().muteRecorder(!isAudioMuted);
        }

        private void switchCameraFlash(boolean enable) {
            getCameraManager().commandSetFlashlightMode(enable);
        }

        private void switchCamera() {
            getVideo().switchCamera();
        }
    }
}
