/*
 * Moves camera frames from the capture callbacks to native code through a fixed ring of Frame
 * slots. A queue of free slot indices hands slots to writers. A writer fills a slot and reports
 * its index to the active worker, which runs on its own thread, passes the frame to JniMethods and
 * puts the index back on the free queue. execute must run before any write: it builds the ring,
 * sets imageSendingMode and starts the worker for the given camera API version. clearQueue pauses
 * the worker and drops the ring, after which both write paths skip storing frames.
 */
package com.vc.hwlib.video;

import android.annotation.TargetApi;
import android.media.Image;
import android.util.Log;

import com.vc.intent.EventHandleInvalidParams;
import com.vc.intent.EventHideCameraPreview;
import com.vc.interfaces.ICameraManager;
import com.vc.jnilib.JniMethods;
import com.vc.utils.ConcurrencyUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

class CameraFrameHandler {


    private static final String TAG = "CameraFrameHandler";

    /**
     * Indices of slots free for writing; getFreeCellIndex takes one before a write, and a worker
     * offers it back after sending.
     */
    private final ConcurrentLinkedQueue freeCells = new ConcurrentLinkedQueue();
    /**
     * Replaced by execute and set to null by clearQueue or an API1 pause; readers copy it into a
     * local first so a concurrent null cannot strike between the check and the use.
     */
    private AtomicReferenceArray framesArray;
    private FrameExecutorControl executorCtl;
    /**
     * The loop condition of both workers; it is volatile so a write from another thread stops the
     * worker thread.
     */
    private volatile boolean imageSendingMode = false;

    private CameraFrameHandler() {

    }

    public static CameraFrameHandler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * arrLength sets the number of slots; CameraPreviewCallback passes 4, which gives indices 0 to
     * 3 in the free queue.
     */
    public void execute(int cameraApiVersion, int arrLength) {
        // init must come first: API2FrameExecutor copies framesArray into a field when it is
        // constructed, and both run loops exit at once unless imageSendingMode is already true.
        init(cameraApiVersion, arrLength);
        // Each call starts a new single-thread executor for one worker; executorCtl then points at
        // that newest worker, which writeFrame notifies.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        if (cameraApiVersion == ICameraManager.CAMERA2_API_VERSION) {
            FrameExecutorControl task = new API2FrameExecutor();
            executorService.execute((Runnable) task);
            executorCtl = task;
        } else {
            FrameExecutorControl task = new API1FrameExecutor();
            executorService.execute((Runnable) task);
            executorCtl = task;
        }
        // The thread ends once the task returns.
        executorService.shutdown();
    }

    private void init(int cameraApiVersion, int arrLength) {
        framesArray = new AtomicReferenceArray(arrLength);
        fillFreeCells(cameraApiVersion);
        imageSendingMode = true;
    }

    /**
     * Fills the frames array with new frames and queues every index as a free cell.
     */
    private void fillFreeCells(int cameraApiVersion) {
        // Clearing first discards indices from an earlier ring, whose length may differ.
        freeCells.clear();
        for (int index = 0; index < framesArray.length(); index++) {
            Frame frame = new Frame();
            // Only the Camera1 path calls allocateBuff per frame; Camera2 frames get their Image
            // later through write.
            if (cameraApiVersion == ICameraManager.CAMERA1_API_VERSION) {
                CameraAPI1Manager.getInstance().allocateBuff(frame);
            }
            framesArray.set(index, frame);
            freeCells.offer(index);
        }
    }

    /**
     * Returns -1 when every slot is taken, and callers then drop or recycle the frame.
     */
    int getFreeCellIndex() {
        Integer index = (Integer) freeCells.poll();
        if (index != null) return index;
        return -1;
    }

    /**
     * Camera2 path: claims a free slot, stores the Image there and notifies the worker. It returns
     * false if no slot is free or the ring was dropped, in which case the image is not stored.
     */
    boolean writeFrame(Image cameraImage, int degree, int facing) {
        int freeCellIndex = getFreeCellIndex();
        AtomicReferenceArray frames = framesArray;
        if (freeCellIndex >= 0 && frames != null && frames.get(freeCellIndex) != null) {
            ((Frame) frames.get(freeCellIndex)).write(cameraImage, degree, facing);
            executorCtl.onFrameAvailable(freeCellIndex);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Camera1 path: the caller already owns this slot, so this only records the frame's size,
     * format, degree and facing for it.
     */
    void writeFrame(int index, int width, int height, int format, int degree, int facing) {
        AtomicReferenceArray frames = framesArray;
        if (frames != null) {
            ((Frame) frames.get(index)).write(width, height, format, degree, facing);
        }
    }

    Frame getFrameByIndex(int index) {
        AtomicReferenceArray frames = framesArray;
        return frames != null ? (Frame) frames.get(index) : null;
    }

    /**
     * Pauses the worker before dropping the ring so it takes no new slots that are about to
     * disappear.
     */
    void clearQueue() {
        FrameExecutorControl control = executorCtl;
        if (control != null) control.pause();
        framesArray = null;
    }

    private static class Holder {

        public static final CameraFrameHandler INSTANCE = new CameraFrameHandler();
    }

    /**
     * Adds pause to the frame-available callback, so clearQueue can stop either worker through one
     * type.
     */
    interface FrameExecutorControl extends CameraPreviewCallback.onWriteFrameListener {

        void pause();
    }

    @TargetApi(21)
    private class API2FrameExecutor implements Runnable, FrameExecutorControl {

        /**
         * Indices that were written and are waiting to be sent, in arrival order; writers fill it
         * and only the worker thread drains it.
         */
        private ConcurrentLinkedQueue framesQueue = new ConcurrentLinkedQueue();
        // The ring this worker was started with, kept so its queued images can be closed after
        // clearQueue drops the shared field.
        private final AtomicReferenceArray frames = framesArray;
        private final Object lock = new Object();
        /**
         * True while the worker waits on an empty queue or after pause; onFrameAvailable checks it
         * to decide whether to wake the worker.
         */
        private AtomicBoolean paused = new AtomicBoolean(false);
        /**
         * A request set by pause and handled on the worker's next loop pass under the lock.
         */
        private AtomicBoolean clearQueue = new AtomicBoolean(false);
        private boolean mPrintLog = false;

        boolean isMainThread() {
            return ConcurrencyUtils.isMainThread();
        }

        public void onFrameAvailable(int index) {
            framesQueue.offer(Integer.valueOf(index));
            // Wakes the worker only if it marked itself paused; otherwise it is still looping and
            // will poll the queue.
            if (paused.get()) resume();
        }

        @Override
        public void pause() {
            // Both flags are set under the lock and then notified, so a worker blocked in wait
            // wakes, sees clearQueue and drains before exiting.
            synchronized (this.lock) {
                clearQueue.set(true);
                paused.set(true);
                this.lock.notifyAll();
            }
        }

        /**
         * Closes every queued Image, then ends the run loop by clearing imageSendingMode.
         */
        private void performClearingQueue() {
            clearQueue();
            imageSendingMode = false;
            clearQueue.set(false);
        }

        private void clearQueue() {
            if (mPrintLog)
                Log.i("ANR_DEBUG", "Performing clearing queue,is main thread = " + isMainThread());
            if (frames != null) {
                Integer index = null;
                // Uses the captured ring because the shared framesArray may already be null after
                // clearQueue.
                while ((index = (Integer) framesQueue.poll()) != null)
                    ((Frame) frames.get(index)).image.close();
            }
        }

        // Called from run() while holding the lock
        private void sendFrame() {
            Frame frame = null;
            Image image = null;
            // Handles one queued index per call. It sends the three YUV planes to native code
            // unless paused, then closes the Image and frees the slot. With an empty queue it
            // marks itself paused and waits until resume or pause notifies.
            Integer index = (Integer) framesQueue.poll();
            if (index != null) {
                try {
                    frame = (Frame) framesArray.get(index.intValue());
                    image = frame.image;
                    // A frame dequeued after pause is not sent, but it is still closed and its
                    // slot freed.
                    if (!paused.get()) {
                        Image.Plane[] planes = image.getPlanes();
                        new JniMethods().OnVideoRecordReady21_YUV_420_888(planes[0].getBuffer(),
                                planes[0].getPixelStride(), planes[0].getRowStride(),
                                planes[1].getBuffer(), planes[1].getPixelStride(),
                                planes[1].getRowStride(), planes[2].getBuffer(),
                                planes[2].getPixelStride(), planes[2].getRowStride(),
                                image.getWidth(), image.getHeight(), image.getFormat(),
                                frame.degree, frame.cameraFacing);
                    }
                } catch (Exception e) {
                    // Any failure while reading planes or in the native call ends the worker loop
                    // after this pass.
                    Log.e("Exception", "Frame Sending Exception");
                    e.printStackTrace();
                    imageSendingMode = false;
                }
                // Runs whether or not sending succeeded, so neither the Image nor the slot stays
                // held.
                if (image != null) image.close();
                freeCells.offer(index);
            } else {
                try {
                    paused.set(true);
                    // wait releases the lock, so resume or pause on another thread can take it and
                    // notify.
                    this.lock.wait();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }

        private void resume() {
            synchronized (this.lock) {
                paused.set(false);
                this.lock.notifyAll();
            }
        }

        public void run() {
            // The lock is taken again on each pass, so pause and resume can slip in between
            // frames.
            while (imageSendingMode) {
                synchronized (this.lock) {
                    if (clearQueue.get()) {
                        performClearingQueue();
                    } else {
                        sendFrame();
                    }
                }
            }
        }
    }

    private class API1FrameExecutor implements Runnable, FrameExecutorControl {

        private volatile int index;
        private ConcurrentLinkedQueue framesQueue = new ConcurrentLinkedQueue();
        final CameraPreviewCallback cameraPreviewCallback = CameraAPI1Manager.getInstance().getCameraDataHandler();
        private final Object lock = new Object();
        /**
         * Starts true so the first accepted frame posts EventHideCameraPreview; after that it
         * stays false and no further hide events are posted.
         */
        private volatile boolean mWasSent = true;
        private volatile boolean paused = false;

        private API1FrameExecutor() {
            // Registers this worker as the Camera1 callback's frame listener, so onPreviewFrame
            // reports slot indices here.
            cameraPreviewCallback.setOnWriteFrameListener(this);
        }

        @Override
        public void onFrameAvailable(int index) {
            // -1 is what CameraPreviewCallback reports before any slot holds a frame, so it is
            // skipped.
            if (index == -1) return;
            framesQueue.offer(index);
            if (paused) resume();
        }

        private void sendHideViewIntent(boolean wasSent) {
            if (wasSent) {
                EventBus.getDefault().post(new EventHideCameraPreview());
            }
        }

        /**
         * true: posts the hide event on the first accepted frame only. false: native code rejected
         * the frame, so EventHandleInvalidParams is posted, and CameraPreviewCallback handles it
         * by marking the parameters invalid and preparing the camera again.
         */
        private void handleReturnedFrameState(boolean isReturned) {
            if (isReturned) {
                sendHideViewIntent(mWasSent);
                mWasSent = false;
            } else {
                EventBus.getDefault().post(new EventHandleInvalidParams());
            }
        }

        @Override
        public void pause() {
            synchronized (this.lock) {
                paused = true;
                imageSendingMode = false;
                framesArray = null;
                this.lock.notifyAll();
            }
        }

        private void resume() {
            synchronized (this.lock) {
                paused = false;
                this.lock.notifyAll();
            }
        }

        public void run() {
            while (imageSendingMode) {
                synchronized (this.lock) {
                    // Also checks framesArray, since pause may have set it to null; either way it
                    // falls through to waiting.
                    if (!framesQueue.isEmpty() && framesArray != null) {
                        try {
                            index = (Integer) framesQueue.poll();
                            Frame frame = (Frame) framesArray.get(index);
                            // A skipped frame while paused counts as a successful one
                            boolean accepted = true;
                            if (!paused) {
                                accepted = new JniMethods().OnVideoRecordReady(frame.cameraData, frame.mWidth,
                                        frame.mHeight, frame.format, frame.degree, frame.cameraFacing);
                            }
                            handleReturnedFrameState(accepted);
                            if (freeCells != null) {
                                freeCells.offer(index);
                            }
                        } catch (Exception e) {
                            Log.e("Exception", "Frame Sending Exception");
                            e.printStackTrace();
                            imageSendingMode = false;
                        }
                    } else {
                        try {
                            paused = true;
                            this.lock.wait();
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
