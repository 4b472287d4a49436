package com.vc.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.vc.app.App;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.graphics.bitmap.BitmapUtils;

import java.lang.ref.WeakReference;

/**
 * Decodes a peer's avatar off the UI thread and fits it to the size given by setActualDimentions,
 * which must be called before execute. With no size set, both stay 0 and the result is null.
 */
public class DecodeAvatarTask extends
		AsyncTask<Void, Void, Bitmap> {
	/**
	 * Listener of decode avatar task.
	 */
	public interface DecodeAvatarListener {
		/**
		 * Fires when avatar decoding starts.
		 */
		public void onAvatarDecodeStart();

		/**
		 * Fires when avatar decoding finishes.
		 * 
		 * @param decodedBitmap
		 *            decoded bitmap
		 */
		public void onAvatarDecodeFinish(Bitmap decodedBitmap);
	}

	private boolean mUrgent;
	private String mPeerId;
	private int mActualWidth;
	private int mActualHeight;
	/**
	 * Held weakly so a pending task does not keep the listener alive. Once it is collected,
	 * callbacks are skipped.
	 */
	private WeakReference<DecodeAvatarListener> mDecodeListenerRef;

	/**
	 * Initiate task.
	 * 
	 * @param peerId
	 *            peer id
	 * @param urgent
	 *            is avatar urgent
	 */
	public DecodeAvatarTask(final String peerId, final boolean urgent) {
		mPeerId = peerId;
		mUrgent = urgent;
	}

	/**
	 * Returns JniManager object.
	 * 
	 * @return JniManager object
	 */
	private static JniMethodConvention getJniManager() {
		return App.getManagers().getAppLogic().getJniManager();
	}

	/**
	 * Returns avatar of peer. Do not scales original picture.
	 * 
	 * @param peerId
	 *            peer id
	 * @param width
	 *            width
	 * @param height
	 *            height
	 * @param urgent
	 *            is avatar urgent
	 * @return avatar of peer
	 */
	static Bitmap getAvatarByPeerIdInternal(final String peerId,
			final int width, final int height, final boolean urgent) {
		byte[] avatarData = getJniManager().StackGetPicture(peerId, urgent);
		// No picture, or a zero target size, gives null. This also stops the division by zero in
		// createScaledBitmap.
		if (avatarData != null && width != 0 && height != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the picture bounds and allocates no pixels, so the sample
			// size is known before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(avatarData, 0, avatarData.length,
					options);
			options.inSampleSize = BitmapUtils
					.calculateSampleSize(options, width, height);
			// Must be reset, or the second decode would again return only bounds and a null
			// bitmap.
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(avatarData, 0,
					avatarData.length, options);
		}
		return null;
	}

	/**
	 * Returns avatar of peer. Scales original picture.
	 * 
	 * @param peerId
	 *            peer id
	 * @param width
	 *            width
	 * @param height
	 *            height
	 * @param urgent
	 *            is avatar urgent
	 * @return avatar of peer
	 */
	public static Bitmap getAvatarByPeerId(final String peerId,
			final int width, final int height, final boolean urgent) {
		Bitmap bmp = getAvatarByPeerIdInternal(peerId, width, height, urgent);
		// Scales to exactly width x height with no rounded mask, unlike the task's own
		// post-processing.
		return bmp == null ? bmp : createScaledBitmap(bmp, width, height, false);
	}

	/**
	 * Fills width x height by scaling the picture to cover it and centring it, so the overflow is
	 * cropped. Both the passed bitmap and the intermediate one are recycled, so callers must not
	 * use bmp afterwards.
	 */
	private static Bitmap createScaledBitmap(final Bitmap bmp, final int width,
			final int height, final boolean useMask) {
		Bitmap pic = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas cnv = new Canvas(pic);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		if (useMask) {
			RectF destRect = new RectF(0, 0, width, height);
			// Only the alpha of this shape matters. SRC_IN keeps the avatar's pixels just where
			// the 2 px rounded rectangle was drawn.
			paint.setColor(0xffff0000);
			float radius = 2;
			cnv.drawRoundRect(destRect, radius, radius, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}

		float wRatio = (float) width / (float) bmp.getWidth();
		float hRatio = (float) height / (float) bmp.getHeight();
		// The larger ratio makes the picture cover the target. For example, 200x100 into 50x50
		// gives ratios 0.25 and 0.5; 0.5 is chosen, giving 100x50 drawn at x = -25, cropping 25 px
		// on each side.
		float currentRatio = (wRatio > hRatio) ? wRatio : hRatio;
		int scaledWidth = (int) (bmp.getWidth() * currentRatio);
		int scaledHeight = (int) (bmp.getHeight() * currentRatio);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, scaledWidth,
				scaledHeight, true);
		cnv.drawBitmap(scaledBitmap, (width - scaledWidth) / 2,
				(height - scaledHeight) / 2, paint);

		bmp.recycle();
		scaledBitmap.recycle();
		return pic;
	}

	/**
	 * @return peer id
	 */
	public String getPeerId() {
		return mPeerId;
	}

	/**
	 * Sets actual bitmap dimentions. If final bitmap dimentions are different
	 * to actual ones, then original bitmap will be scaled.
	 * 
	 * @param actualWidth
	 *            actual width
	 * @param actualHeight
	 *            actual height
	 */
	public void setActualDimentions(final int actualWidth,
			final int actualHeight) {
		mActualWidth = actualWidth;
		mActualHeight = actualHeight;
	}

	/**
	 * @return decode listener
	 */
	public DecodeAvatarListener getDecodeListener() {
		return mDecodeListenerRef == null ? null : mDecodeListenerRef.get();
	}

	/**
	 * Sets decode listener.
	 * 
	 * @param listener
	 *            decode listener
	 */
	public void setDecodeListener(final DecodeAvatarListener listener) {
		mDecodeListenerRef = new WeakReference<DecodeAvatarListener>(listener);
	}

	@Override
	protected void onPreExecute() {
		final DecodeAvatarListener listener = getDecodeListener();
		if (listener != null) {
			listener.onAvatarDecodeStart();
		}
	}

	@Override
	protected Bitmap doInBackground(final Void... v) {
		// check task flags: is cancelled
		if (!isCancelled()) {
			Bitmap avatar = null;
			final String peerId = mPeerId;
			// 1. load bitmap
			// check peer id
			if (peerId != null && !peerId.equals("")) {
				if (!isCancelled()) {
					avatar = getAvatarByPeerIdInternal(peerId, mActualWidth,
							mActualHeight, mUrgent);
				}
			}
			// Post-processing applies the rounded mask and recycles the decoded bitmap.
			if (!isCancelled()) {
				if (avatar != null) {
					// if bitmap decoded successfully, then post-process it
					// 2. post-process
					avatar = postProcessBitmap(avatar, mActualWidth,
							mActualHeight);
				}
			}
			// return decoded and resized avatar
			return avatar;
		}
		// set null, if task is cancelled
		return null;
	}

	/**
	 * Post-process bitmap in background thread.
	 * 
	 * @param decodedBitmap
	 *            decoded bitmap
	 * @param actualWidth
	 *            actual bitmap width
	 * @param actualHeight
	 *            actual bitmap height
	 * @return processed bitmap
	 */
	private Bitmap postProcessBitmap(final Bitmap decodedBitmap,
			final int actualWidth, final int actualHeight) {
		// scale bitmap to real width
		final Bitmap scaledAvatar = createScaledBitmap(decodedBitmap,
				actualWidth, actualHeight, true);
		return scaledAvatar;
	}

	/**
	 * AsyncTask skips this for cancelled tasks, so the listener gets no finish callback then.
	 */
	@Override
	protected void onPostExecute(final Bitmap result) {
		final DecodeAvatarListener listener = getDecodeListener();
		if (listener != null) {
			listener.onAvatarDecodeFinish(result);
		}
	}
}
