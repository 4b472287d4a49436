package com.vc.tasks;

import android.graphics.Bitmap;

/**
 * Decodes a peer's avatar on the thread that runs it, scaled to width x height, and hands the
 * result (null when the peer has no picture) to the listener on that thread. The decoding is
 * DecodeAvatarTask's.
 */
public class DecodeAvatarRunnable implements Runnable {
	/**
	 * Listener of the decoding.
	 */
	public interface AvatarStatusListener {
		/**
		 * Fires on the decoding thread when the avatar is decoded.
		 * 
		 * @param b
		 *            decoded avatar, null when there is none
		 * @param peerId
		 *            peer id
		 */
		void avatarLoadFinish(Bitmap b, String peerId);
	}

	private final String mPeerId;
	private final int mWidth;
	private final int mHeight;
	private final boolean mUrgent;
	private final AvatarStatusListener mListener;

	public DecodeAvatarRunnable(final String peerId, final int width, final int height,
			final boolean urgent, final AvatarStatusListener listener) {
		mPeerId = peerId;
		mWidth = width;
		mHeight = height;
		mUrgent = urgent;
		mListener = listener;
	}

	/**
	 * Returns avatar of peer, decoded near width x height but not scaled.
	 */
	public static Bitmap getAvatarByPeerIdInternal(final String peerId,
			final int width, final int height, final boolean urgent) {
		return DecodeAvatarTask.getAvatarByPeerIdInternal(peerId, width, height, urgent);
	}

	@Override
	public void run() {
		mListener.avatarLoadFinish(DecodeAvatarTask.getAvatarByPeerId(mPeerId, mWidth, mHeight, mUrgent), mPeerId);
	}
}
