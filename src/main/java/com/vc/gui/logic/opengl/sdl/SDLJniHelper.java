/*
 * Connects SDL's native side to an Android SurfaceView. The singleton's construction passes this
 * class to native code through SDL_Native_Init. setGlSurface fills a static holder with the
 * current view, and clearGlSurface or surfaceDestroyed empty it. setSurfaceParams forwards size
 * and format to native code only while a view is held. Static helpers return the held view's valid
 * Surface, filter input device ids by source and forward commands to SDLHelper.
 */
package com.vc.gui.logic.opengl.sdl;

import android.content.Context;
import android.util.Log;
import android.view.InputDevice;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vc.app.App;
import com.vc.data.struct.SurfaceParams;
import com.vc.utils.log.TraceHelper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class SDLJniHelper {
	
	private static final String TAG = "SDLJniHelper";
	/**
	 * Read once, at class initialization, from App's debug configuration.
	 */
	private static final boolean PRINT_LOG  = App.getConfig().isDebug;
	
	/**
	 * Holds the surface view used as the native window
	 */
	private static final AtomicReference mNativeWindowHolder = new AtomicReference(null);
	public static boolean mSeparateMouseAndTouch;

	private static final class SingletonHolder {
		public static final SDLJniHelper HOLDER_INSTANCE = new SDLJniHelper();
	}
	
	private SDLJniHelper() {
		// Runs once, on the first getInstance call.
		App.getManagers().getAppLogic().getJniManager().SDL_Native_Init( SDLJniHelper.class );
	}

	public static SDLJniHelper getInstance() {
		return SingletonHolder.HOLDER_INSTANCE;
	}

	public static Context getContext() {
		return App.getAppContext();
	}

	public void SDLPause() {
		App.getManagers().getAppLogic().getJniManager().SDL_View_Pause();
	}

	public void SDLResume() {
		App.getManagers().getAppLogic().getJniManager().SDL_View_Resume();
	}

	public void clearGlSurface() {
		setGlSurface(null);
	}

	public void setSurfaceParams(SurfaceParams params) {
		if (params == null) {
			if(PRINT_LOG){
				Log.e(TAG, "Unknown params. No available surface for draw");
			}
		} else {
			// Null params are logged only when PRINT_LOG is on, while a missing view is always
			// logged; the native update runs only when both are present.
			if (mNativeWindowHolder.get() != null) {
				// Call the native update method
                App.getManagers().getAppLogic().getJniManager().SDL_View_Update(params.width, params.height, params.format, params.dpi, params.rate);
			} else {
				Log.e(TAG, "Native window is null");
			}
		}
	}

	public void setGlSurface(SurfaceView glSurface) {
		mNativeWindowHolder.set(glSurface);
	}

	public void surfaceDestroyed() {
		// Native code is told first, then the held view is dropped, so getNativeSurface returns
		// null afterwards.
		App.getManagers().getAppLogic().getJniManager().SDL_Native_SurfaceDestroyed();
		clearGlSurface();
	}

	/**
	 * Returns the valid surface of the current native window, or null.
	 */
	public static Surface getNativeSurface() {
		// Returns null at the first missing piece: no held view, no surface holder, or a null or
		// invalid Surface.
		final SurfaceView nativeWindow = (SurfaceView)mNativeWindowHolder.get();
		if(nativeWindow == null){
			TraceHelper.printTraceMethodName("nativeWindow = " + nativeWindow);
			return null;
		}

		final SurfaceHolder sh = nativeWindow.getHolder();
		if (sh == null) {
			TraceHelper.printTraceMethodName("surface holder = " + sh);
			return null;
		}

		final Surface surface = sh.getSurface();

		if (surface == null || !surface.isValid()) {
			TraceHelper.printTraceMethodName("no valid surface");
			return null;
		} else {
			if(PRINT_LOG){
				TraceHelper.printTraceMethodName("surface  = " + surface);
			}
		}

		return surface;
	}
	
	/**
	 * Returns the ids of input devices that have any of the given sources.
	 */
	public static int[] inputGetInputDeviceIds(int sources) {

		int[] ids = InputDevice.getDeviceIds();
		int[] filtered = new int[ids.length];
		int used = 0;
		for (int i = 0; i < ids.length; ++i) {
			InputDevice device = InputDevice.getDevice(ids[i]);
			// sources is a bit mask, and a device passes when it shares any bit with it.
			if ((device != null) && ((device.getSources() & sources) != 0)) {
				filtered[used++] = device.getId();
			}
		}
		// Trims the full-size buffer to the matches; for example, three devices with two matches
		// give an array of length 2.
		return Arrays.copyOf(filtered, used);
	}

	public static boolean sendMessage(int command, int param) {
		// Returns true when SDLHelper's handler queued the command.
		return SDLHelper.sendMessage(command, param);
	}

}
