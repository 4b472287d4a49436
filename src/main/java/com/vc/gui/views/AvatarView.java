/*
 * Shows a peer's avatar in an image view, loading it in the background and caching it across all
 * instances. setPeerId posts loadAvatar, which shows the default picture and, if the view has a
 * size, checks a process-wide LRU cache keyed by peer and view size. On a miss, a
 * DecodeAvatarRunnable is queued on one shared background thread, and its avatarLoadFinish
 * callback posts back to the UI thread to cache the bitmap, fade it in and notify the listener.
 * While attached, the view listens on the default EventBus, and a picture-updated event for its
 * peer drops that peer's cached entries and reloads.
 */
package com.vc.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.LruCache;

import com.vc.intent.EventPictureUpdated;
import com.vc.tasks.DecodeAvatarRunnable;
import com.vc.tasks.DecodeAvatarTask;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class AvatarView extends AppCompatImageView implements DecodeAvatarRunnable.AvatarStatusListener {

    /**
     * Milliseconds; used both for the crossfade and for the delay before the temporary background
     * is cleared.
     */
    private static final int FADE_IN_TIME = 200;
    private static final boolean PRINT_LOG = false;
    /**
     * Shared by every AvatarView; each access goes through a method that synchronizes on it, and
     * its capacity is in kilobytes, set in the static block below.
     */
    @SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "FieldCanBeLocal"})
    private static LruCache mAvatarsCache;
    /**
     * One thread, so queued decodes run one after another in submission order.
     */
    private static ExecutorService mSingleThreadPool;

    private DecodeAvatarTask mDecodeTask;
    private int mEmptyResId;

    /**
     * Pixel size used for both width and height when an update event decodes directly; init picks
     * it by TV mode.
     */
    private int mDefaultImgSize;
    /**
     * Set only through setPeerIdRef and kept apart from mPeerId; the update event and
     * setEmptyResId read it.
     */
    private AtomicReference mPeerIdRef = new AtomicReference();
    /**
     * The peer set by setPeerId; a picture update reloads the view only for this peer.
     */
    private String mPeerId;

    private AvatarViewListener mAvatarViewListener;

    static {
        // Max heap in kilobytes, with one eighth given to the cache: a 256 MB heap is 262144 KB,
        // giving a 32768 KB cache.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = memClass / 8;
        mAvatarsCache = new LruCache<AvatarCacheDescriptor, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(AvatarCacheDescriptor key, Bitmap value) {
                // Kilobytes, to match the capacity's units: a 96x96 ARGB_8888 bitmap has 384 row
                // bytes, so 384 * 96 / 1024 = 36. Integer division means a bitmap under 1 KB
                // counts as 0.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    /**
     * Creates the executor on first use and returns that same one afterward.
     */
    private static ExecutorService getSingleThreadExecutor() {
        if (mSingleThreadPool == null)
            mSingleThreadPool = Executors.newSingleThreadExecutor();
        return mSingleThreadPool;
    }

    /**
     * Cache key; the same peer shown at two view sizes gets two separate entries.
     */
    private static class AvatarCacheDescriptor {
        private String mPeerId;
        private int mWidth;
        private int mHeight;

        public AvatarCacheDescriptor(String peerId, int width, int height) {
            mPeerId = peerId;
            mWidth = width;
            mHeight = height;
        }

        public String getPeerId() {
            return mPeerId;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        @Override
        public int hashCode() {
            // For a 96x96 key this is 1248 + 1632 = 2880 plus the peer's hash; a null peer id
            // would throw here.
            return mWidth * 13 + mHeight * 17 + mPeerId.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof AvatarCacheDescriptor) {
                AvatarCacheDescriptor cd = (AvatarCacheDescriptor) o;
                // A null peer id on this key skips the peer comparison, but the cache methods
                // return early for null or empty ids and never build such keys.
                if (mPeerId != null && !mPeerId.equals(cd.getPeerId()))
                    return false;
                return mWidth == cd.getWidth() && mHeight == cd.getHeight();
            }
            return false;
        }
    }

    /**
     * Only stores the id; no load is started.
     */
    public void setPeerIdRef(String id)
    {
        mPeerIdRef.set(id);
    }

    public interface AvatarViewListener {
        void onAvatarUpdated(Bitmap bm);
    }


    /**
     * Runs on the main thread through EventBus's naming convention. The mPeerIdRef branch and the
     * mPeerId branch are checked independently, so both can act on one event.
     */
    public void onEventMainThread(EventPictureUpdated event) {


        final String pId = event.getPeerId();
        log("Recive EventPictureUpdated for " + pId);

        if ((!TextUtils.isEmpty(pId)) && (!TextUtils.isEmpty((String)mPeerIdRef.get()))) {
            log("peerId and mPeerIdRef is non- empty");
            if (((String) mPeerIdRef.get()).equalsIgnoreCase(pId)) {
                log("setting the pic");
                // Decodes right here on the main thread, bypassing both the cache and the
                // executor, and the result is not cached.
                final Bitmap bitmap = DecodeAvatarRunnable.getAvatarByPeerIdInternal(pId, mDefaultImgSize, mDefaultImgSize, true);
                if(bitmap != null) {
                    log("bitmap is non null");
                    setImageBitmap(bitmap);
                }
                else{
                    log("bitmap is  null");
                }
            }
        }
        else {
            log("peerId or mPeerIdRef is empty");

        }

        if (pId != null && !pId.isEmpty() && pId.equalsIgnoreCase(mPeerId)) {
            log("Recive EventPictureUpdated for " + pId);
            // A reload happens only if something was cached for the peer; with nothing cached, the
            // current picture stays.
            if (removeAvatarFromCache(pId) != null)
                loadAvatar(pId);
        }
    }

    public AvatarView(Context context) {
        super(context);
        init(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        // With null attrs (the one-argument constructor), the lookups fall back to their defaults,
        // so mEmptyResId becomes 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
        if (typedArray != null) {
            mEmptyResId = typedArray.getResourceId(R.styleable.AvatarView_emptySrc, 0);
            setDefaultImage();
            typedArray.recycle();
        }

        setScaleType(ScaleType.FIT_XY);
        final boolean isTv = ConfigurationHelper.isAndroidTvMode(context);
        mDefaultImgSize = (int)context.getResources().getDimension(isTv ?
                                                                          R.dimen.user_profile_avatar_size : R.dimen.tab_height);
    }

    /**
     * On a TV, the empty picture goes to the background and the image drawable is left untouched;
     * elsewhere it becomes the image. With no empty resource, the image is cleared.
     */
    public void setDefaultImage() {
        // Cleared first, so that on a TV the empty picture set as the background below stays.
        setCustomBackground(null);
        if (mEmptyResId != 0) {
            if (ConfigurationHelper.isAndroidTvMode(getContext())) {
                setBackground(getResources().getDrawable(mEmptyResId));
            } else {
                setImageResource(mEmptyResId);
            }
        } else {
            setImageBitmap(null);
        }
    }

    /**
     * The key takes the current view size, so a later lookup finds it only while the view has that
     * same size. A null bitmap or a null or empty peer is not cached.
     */
    private void addAvatarToCache(Bitmap bitmap, String peerId) {
        synchronized (mAvatarsCache) {
            if (bitmap == null || peerId == null || peerId.equals("")) return;
            final AvatarCacheDescriptor cd = new AvatarCacheDescriptor(peerId,
                                                                       getViewWidth(), getViewHeight());
            mAvatarsCache.put(cd, bitmap);
        }
    }

    /**
     * Returns null for an empty id or a miss.
     */
    private Bitmap getAvatarFromCache(String peerId) {
        synchronized (mAvatarsCache) {
            if (peerId == null || peerId.equals("")) return null;
            final AvatarCacheDescriptor cd = new AvatarCacheDescriptor(peerId,
                                                                       getViewWidth(), getViewHeight());
            return (Bitmap) mAvatarsCache.get(cd);
        }
    }

    private Bitmap removeAvatarFromCache(String peerId) {
        synchronized (mAvatarsCache) {
            if (peerId == null || peerId.equals("")) return null;
            // Iterates a snapshot copy, so removing inside the loop is allowed. Every size cached
            // for the peer is removed; the last one removed is returned.
            Bitmap removed = null;
            for (AvatarCacheDescriptor cd : (Set<AvatarCacheDescriptor>) mAvatarsCache.snapshot().keySet()) {
                if (cd.getPeerId().equals(peerId))
                    removed = (Bitmap) mAvatarsCache.remove(cd);
            }
            return removed;
        }
    }

    /**
     * Keeps the referent as it is at this call as a strong reference. A null reference leaves the
     * previous listener, while a cleared reference sets it to null.
     */
    public void setAvatarViewListener(WeakReference<AvatarViewListener> listener) {
        Log.e("AvatarView", "SET LISTENER");

        if (listener != null) {

            Log.e("AvatarView", "REF NOT NULL");
            mAvatarViewListener = listener.get();
        } else {

            Log.e("AvatarView", "REF IS NULL");
        }

    }

    /**
     * Uses setBackground from API 16 and the older setter below that.
     */
    @TargetApi(16)
    private void setCustomBackground(Drawable drawable) {
        if (OsVersionInfo.hasJellyBean())
            setBackground(drawable);
        else
            setBackgroundDrawable(drawable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Checked first in broadcastsOn, so re-attaching does not register the view twice.
        broadcastsOn();
    }

    @Override
    public void onDetachedFromWindow() {
        stopDecodeTask();
        broadcastsOff();
        super.onDetachedFromWindow();
    }

    /**
     * mPeerId changes at once, so a pending decode result for the previous peer is only cached and
     * not shown. The load is posted to run after pending layout, when a measured size may exist.
     */
    public void setPeerId(final String peerId, final boolean newInstance) {
        mPeerId = peerId;
        if (peerId != null) {
            log("Load avatar in setPeerID. PeerId is " + peerId);
            post(() -> loadAvatar(peerId));
        } else {
            log("Setted default image");
            setDefaultImage();
        }
    }

    public void setPeerId(String peerId) {
        setPeerId(peerId, false);
    }

    /**
     * Refreshes the default picture only when mPeerIdRef is empty; mPeerId is not consulted.
     */
    public void setEmptyResId(int emptyResId) {
        mEmptyResId = emptyResId;

        String peerId = (String) mPeerIdRef.get();
        if (peerId == null || peerId.equals(""))
            setDefaultImage();
    }

    @SuppressWarnings("unused")
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return getBitmap(drawable);
    }

    /**
     * For a TransitionDrawable, the top layer is taken, which showAvatarAnimation sets to the
     * avatar bitmap; any other drawable type gives null.
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof TransitionDrawable) {
            TransitionDrawable td = (TransitionDrawable) drawable;
            int cnt = td.getNumberOfLayers();
            if (cnt <= 0)
                return null;
            Drawable lastDrawable = td.getDrawable(cnt - 1);
            return (lastDrawable != null && lastDrawable instanceof BitmapDrawable) ? ((BitmapDrawable) lastDrawable)
                    .getBitmap() : null;
        }
        return null;
    }

    /**
     * The default picture is shown first so the previous peer's picture does not stay during
     * decoding. A task starts if either size is nonzero (0x96 still starts one); at 0x0 the
     * default remains.
     */
    private void loadAvatar(String peerId) {
        final int width = getViewWidth();
        final int height = getViewHeight();
        setDefaultImage();
        log("Width " + width + " Height " + height);
        if (width != 0 || height != 0) {
            log("START_______TASK");
            startLoadAvatarTask(peerId, false);
        }
    }

    /**
     * A positive layout width wins, while MATCH_PARENT and WRAP_CONTENT are negative and fall back
     * to the measured width, which is 0 before measuring.
     */
    private int getViewWidth() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int width = 0;
        if (lp != null && lp.width > 0)
            width = lp.width;
        else
            width = getMeasuredWidth();
        return width;
    }

    private int getViewHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int height = 0;
        if (lp != null && lp.height > 0)
            height = lp.height;
        else
            height = getMeasuredHeight();
        return height;
    }

    private void startAvatarTask(Runnable r) {
        getSingleThreadExecutor().execute(r);
    }

    public void log(String text) {
        if (PRINT_LOG)
            Log.d("AvatarView", text);
    }

    /**
     * Callers pass a non-null id. A cache hit is shown and reported at once, while a miss queues a
     * decode whose result comes back through avatarLoadFinish.
     */
    private void startLoadAvatarTask(String peerId, boolean newInstance) {
        if (!peerId.isEmpty()) {
            log("Start load avatar task for " + peerId);
            Bitmap bitmap = getAvatarFromCache(peerId);
            if (bitmap == null) {
                log("Avatar from cache is null. Start decode Task for " + peerId);
                // The view itself is the callback, so the runnable holds it until the decode
                // finishes.
                Runnable task = new DecodeAvatarRunnable(peerId, getViewWidth(), getViewHeight(), true, this);
                startAvatarTask(task);
            } else {
                log("Load avatar from cache for " + peerId);
                if (newInstance)
                    post(() -> showAvatarAnimation(bitmap));
                else {
                    setCustomBackground(null);
                    setImageBitmap(bitmap);
                }

                fireAvatarUpdated(bitmap);
            }
        } else {
            setDefaultImage();
            log("PerId is null or empty");
        }
    }

    /**
     * Clears the task's listener before cancelling it, then drops the reference.
     */
    private void stopDecodeTask() {
        if (mDecodeTask != null) {
            mDecodeTask.setDecodeListener(null);
            mDecodeTask.cancel(true);
        }

        mDecodeTask = null;
    }

    private void broadcastsOn() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    public void broadcastsOff() {
        EventBus.getDefault().unregister(this);

    }

    @SuppressWarnings("deprecation")
    private void showAvatarAnimation(Bitmap b) {
        if (b == null)
            return;
        Resources res = getResources();
        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                new ColorDrawable(getResources().getColor(android.R.color.transparent)),
                new BitmapDrawable(res, b)});
        setCustomBackground(getDrawable());

        setImageDrawable(td);

        td.startTransition(FADE_IN_TIME);
        postDelayed(() -> setCustomBackground(null), FADE_IN_TIME);
    }

    /**
     * Called after a cache hit or a finished decode, with the bitmap just shown.
     */
    private void fireAvatarUpdated(Bitmap bm) {
        if (mAvatarViewListener != null) {
            log("Avatar updated");
            mAvatarViewListener.onAvatarUpdated(bm);
        } else
            log("LISTENER IS NULL");
    }

    @Override
    public void avatarLoadFinish(Bitmap b, String peerId) {
        if (b == null)
            return;
        log("Decode finish " + b.toString());
        // Shows, caches and notifies on the UI thread. The cache key uses the view size at that
        // moment. A result for a peer the view no longer shows is only cached.
        post(() -> {
            addAvatarToCache(b, peerId);
            // Compared case-insensitively; if mPeerId is null, this is false and the bitmap is
            // only cached.
            if (!peerId.equalsIgnoreCase(mPeerId)) return;
            showAvatarAnimation(b);
            fireAvatarUpdated(b);
        });
    }

}
