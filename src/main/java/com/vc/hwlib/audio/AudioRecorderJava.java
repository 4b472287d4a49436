/*
 * Captures 16-bit mono microphone PCM on its own audio-priority handler thread and hands each full
 * buffer to the JNI layer, optionally also writing it to a WAV file. Callers on any thread use
 * startRecord and stopRecord, which only set atomic fields and post a start command. The handler
 * thread then runs init, which blocks in the read loop until the shared state leaves RECORDING,
 * and then release, which frees the recorder and returns the state to IDLE. startLock is notified
 * when capture begins and stopLock when it ends. The static checkAndSetParams picks an audio
 * source, sample rate and buffer size for a session.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.MessageSender;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.WavFile;
import com.vc.utils.log.TraceHelper;

import java.io.IOException;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AudioRecorderJava implements Handler.Callback {
    private static final String TAG = AudioRecorderJava.class.getSimpleName();
    /**
     * Read once when the class loads, so debug logging cannot be switched at run time.
     */
    private static final boolean PRINT_LOG = App.getConfig().isDebug;

    /**
     * Notified when the recording has stopped
     */
    public final Object stopLock = new Object();

    /**
     * Notified when the recording has actually started
     */
    public final Object startLock = new Object();

    /**
     * Holds a RecordState and is the state shared between caller threads and the handler thread:
     * startRecord moves it from IDLE to RECORDING, stopRecord from RECORDING to STOPPING, and
     * release sets it back to IDLE.
     */
    private final AtomicReference mRecordStateHolder = new AtomicReference(RecordState.IDLE);
    /**
     * These pass the start parameters from startRecord to the handler thread, which reads them
     * when the START_RECORD command runs.
     */
    private final AtomicBoolean mSaveToFileHolder = new AtomicBoolean(false);
    /**
     * startRecord resets this to false, and doRecord sets it to true just before notifying
     * startLock. It stays false if AudioRecord fails to initialise.
     */
    private final AtomicBoolean mHaveRecordDataHolder = new AtomicBoolean(false);
    private final AtomicInteger mFrequencyHolder = new AtomicInteger(0);

    private final HandlerThread mAudioRecorderHandlerThread;
    private final MessageSender mMessageSender;

    /**
     * The fields from here on are used only on the handler thread, by init, doRecord and release.
     */
    private AudioRecord mAudioRecord;
    private AudioSettings mAudioSettings; // Valid while recording
    private byte[] mReadBuffer; // Valid while recording
    private long mReadedBuffersCount = 0; // For debug stat
    private long mDoRecordTime = 0; // For debug stat
    private WavFile mWavFile;  // Valid in file save mode
    /**
     * Counts the bytes written to the WAV file in this recording. doRecord stops writing after
     * about 10 MiB, and release passes the count to WavFile.close.
     */
    private int mSavedDataSize;
    
    /**
     * The thread is started before getLooper is called, because getLooper needs a running thread.
     * The handler routes its messages back to handleMessage on that thread.
     */
    AudioRecorderJava() {
        mAudioRecorderHandlerThread = new HandlerThread("AudioRecorderJava", Process.THREAD_PRIORITY_AUDIO);
        mAudioRecorderHandlerThread.start();
        Handler handler = new Handler(mAudioRecorderHandlerThread.getLooper(), this);
        mMessageSender = new MessageSender(handler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 is read as the ordinal of RecordCommand. START_RECORD is the only value, so the
        // default branch only logs.
        RecordCommand command = RecordCommand.values()[msg.arg1];
        if (PRINT_LOG) {
            TraceHelper.print("command = " + command);
        }
        switch (command) {
            case START_RECORD:
                // The whole recording runs here: init returns only after the read loop ends and
                // release has run, so later messages to this thread wait until then.
                init(mSaveToFileHolder.get(), mFrequencyHolder.get());
                break;
            default:
                if (PRINT_LOG) {
                    Log.e(TAG, "Unsupported command!");
                }
                break;
        }
        return true;
    }

    public void startRecord(boolean saveToFile, int frequency) {
        if (PRINT_LOG) {
            TraceHelper.print("frequency = " + frequency);
        }
        mSaveToFileHolder.set(saveToFile);
        mFrequencyHolder.set(frequency);
        // The parameters are stored before the state change, so the handler thread sees this
        // start's values when the command runs. Any state other than IDLE throws, including
        // STOPPING before release has finished.
        if (!mRecordStateHolder.compareAndSet(RecordState.IDLE, RecordState.RECORDING)) {
            throw new IllegalStateException("Try to start recorder in invalid state");
        }
        mHaveRecordDataHolder.set(false);
        mMessageSender.sendCommand(RecordCommand.START_RECORD);
    }

    public boolean haveRecordData() {
        return mHaveRecordDataHolder.get();
    }

    public void stopRecord() {
        if (PRINT_LOG) {
            TraceHelper.print();
        }
        // Only RECORDING moves to STOPPING; in IDLE or STOPPING this does nothing. The read loop
        // sees the change at its next check, so capture ends after at most one more blocking read,
        // and stopLock is notified once release reaches IDLE.
        mRecordStateHolder.compareAndSet(RecordState.RECORDING, RecordState.STOPPING);
    }

    public boolean isIdleState() {
        return mRecordStateHolder.get() == RecordState.IDLE;
    }

    /**
     * Probes with a throwaway MIC recorder built from the settings for sampleRate. The recorder is
     * released right away, whether or not it initialised.
     */
    public boolean isAudioRecorderAvailable(int sampleRate) {
        boolean ret = false;
        AudioRecord audioRecord = createAudioRecord(AudioSettings.getSettingsForRate(sampleRate));
        if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            ret = true;
        }
        if (audioRecord != null) {
            audioRecord.release();
        }
        return ret;
    }

    private AudioRecord createAudioRecord(AudioSettings audioSettings) {
        return new AudioRecord(MediaRecorder.AudioSource.MIC, audioSettings.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioSettings.audioRecorderBufferSizeInBytes);
    }

    private boolean isRecordingState() {
        return mRecordStateHolder.get() == RecordState.RECORDING;
    }

    private void init(boolean saveToFile, int frequency) {
        if (PRINT_LOG) {
            TraceHelper.print("frequency = " + frequency);
        }
        mAudioSettings = AudioSettings.getSettingsForRate(frequency);
        // Each read asks for exactly sampleSizeInBytes, and the loop treats any shorter read as
        // the end of capture.
        mReadBuffer = new byte[mAudioSettings.sampleSizeInBytes];
        if (PRINT_LOG) {
            Log.i(TAG, "Start audio capture");
        }
        if (mAudioRecord != null) {
            // release always nulls this field when it frees the recorder, so reaching this line
            // means init ran again without a release in between. The exception is thrown on the
            // handler thread.
            throw new IllegalStateException("AudioRecord already exist!");
        }
        // get the audio recorder
        mAudioRecord = createAudioRecord(mAudioSettings);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "Failed init AudioRecord. " + mAudioSettings);
            // On failure, release resets the state to IDLE and notifies stopLock. startLock is not
            // notified, and haveRecordData stays false.
            release();
        } else {
            // Gain control and echo cancellation are attached to this recorder's session only when
            // each one reports itself available.
            GainControlManager gcm = GainControlManager.getInstance();
            if (gcm.isAvailable()) {
                gcm.initAudioSource(mAudioRecord);
                gcm.setEnabled(true);
            }
            EchoCancelerManager ecm = EchoCancelerManager.create();
            if (ecm.isAvailable()) {
                ecm.initAudioSource(mAudioRecord);
                ecm.setEnabled(true);
            }


            if (saveToFile) {
                String fileName = "mic.wav";
                // The returned value is used as the file path, and null skips file saving. If
                // WavFile throws IOException, mWavFile stays null and recording goes on without a
                // file.
                fileName = AppFilesHelper.deleteExternalAppFile(fileName);
                if (null != fileName) {
                    try {
                        mWavFile = new WavFile(fileName, AudioSettings.CHANNEL_NUMBER, mAudioSettings.sampleRate, AudioSettings.AUDIO_FORMAT_BITS_PER_SAMPLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            mSavedDataSize = 0;

            // Refuses to start a recorder that is already recording. This check runs after the
            // effects and the WAV file have been set up.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED
                    || mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("Failed start audio record");
            }

            TraceHelper.print();
            mAudioRecord.startRecording();
            // The counters restart for each recording and feed the statistics line that release
            // logs.
            mDoRecordTime = 0;
            mReadedBuffersCount = 0;
            // Reads in a loop until mRecordStateHolder state changes
            doRecord();
        }
    }

    private void doRecord() {
        long startTime = System.currentTimeMillis();
        if (PRINT_LOG) {
            TraceHelper.print();
        }
        // This is set before notifying, so a thread woken from startLock sees haveRecordData()
        // return true. notify wakes at most one waiting thread.
        mHaveRecordDataHolder.set(true);
        synchronized (startLock) {
            try {
                startLock.notify();
            } catch (Exception e) {
            }
        }

        // The loop also ends if the platform stops or uninitialises the recorder on its own, not
        // only after stopRecord.
        while (isRecordingState()
                && (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED)
                && (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)) {
            final int nReadSize = mAudioRecord.read(mReadBuffer, 0, mAudioSettings.sampleSizeInBytes);

            // At most 10 * 1024 * 1024 = 10485760 bytes go to the file. At 16000 Hz mono 16-bit
            // (32000 bytes per second) that is about 327 seconds, after which capture goes on
            // without file writes. Write errors are ignored, but the bytes are still counted.
            if (mWavFile != null && nReadSize > 0 && mSavedDataSize < 10 * 1024 * 1024) {
                try {
                    mWavFile.write(mReadBuffer, 0, nReadSize);
                } catch (IOException e) {
                }
                mSavedDataSize += nReadSize;
            }

            // A short read or a negative error code ends capture. Such a partial buffer may still
            // be saved to the file, but it is never sent to JNI.
            if (nReadSize < mAudioSettings.sampleSizeInBytes) {
                break;
            }

            // Post data to JNI
            mReadedBuffersCount++;
            // The same mReadBuffer array is passed on every call and the next read overwrites it,
            // so the receiver has to use or copy the data during this call.
            getJniManager().OnAudioRecordReady(mReadBuffer, 0, nReadSize);
        }

        mDoRecordTime += System.currentTimeMillis() - startTime;
        // Every exit from the loop ends here, so the recorder and the file are freed before the
        // state returns to IDLE.
        release();
    }

    private void release() {
        if (PRINT_LOG) {
            TraceHelper.print();
        }

        if (mAudioRecord != null) {
            // Remove listener before stop
            mAudioRecord.setRecordPositionUpdateListener(null);

            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED
                    && mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                // stop is called only on an initialised recorder that is not already stopped;
                // release is called in every case.
                mAudioRecord.stop();
            }

            mAudioRecord.release();
            mAudioRecord = null;
        }

        if (mWavFile != null) {
            try {
                // The file is closed with the number of bytes actually written, which can be less
                // than the number read.
                mWavFile.close(mSavedDataSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mWavFile = null;
        }
        if (PRINT_LOG) {
            TraceHelper.print("readed " + mReadedBuffersCount + " buffers, time = " + mDoRecordTime);
        }
        mReadedBuffersCount = 0;
        mDoRecordTime = 0;

        // Drop pending start commands so the recorder is not initialized twice
        mMessageSender.removeCommands(RecordCommand.START_RECORD);

        // IDLE is set only after the resources are freed and old commands are dropped. A
        // startRecord accepted from here on posts a command that is not removed and runs with no
        // recorder left over.
        mRecordStateHolder.set(RecordState.IDLE);
        synchronized (stopLock) {
            try {
                stopLock.notify();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Chooses the audio source and, when sampleRate is 0 or negative, the best sample rate, then
     * stores the rate and a sample count in the session. Returns false and leaves the session
     * unchanged when no probed rate gives a usable buffer size.
     */
    public static boolean checkAndSetParams(AudioSession session, int sampleRate) {
        // choose audio source by stream and input device type
        int audioSource;
        // Voice-call streams use VOICE_COMMUNICATION and USB camera input uses CAMCORDER; every
        // other case uses MIC.
        if (session.getStream() == AudioManager.STREAM_VOICE_CALL) {
            audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        } else if (session.device().getTypeIn() == AudioInDeviceType.USB_CAM) {
            audioSource = MediaRecorder.AudioSource.CAMCORDER;
        } else {
            audioSource = MediaRecorder.AudioSource.MIC;
        }
        int recorderBufSize = -1;
        int currentSampleRate = -1;
        if (sampleRate <= 0) {
            // choose sample rate
            int[] sampleRates = null;

            class SampleRateItem {
                public final int sampleRate;
                public final int bufSize;
                public final int bufTime;

                SampleRateItem(int sampleRate, int bufSize) {
                    this.sampleRate = sampleRate;
                    this.bufSize = bufSize;
                    // Buffer length in milliseconds, halved because each 16-bit mono sample takes
                    // 2 bytes. For example, 3840 bytes at 48000 Hz gives 3840 * 1000 / 2 / 48000 =
                    // 40 ms.
                    this.bufTime = (bufSize * 1000) / 2 / sampleRate;
                }

                /**
                 * A negative result means this item is preferred. The tests run in this order:
                 * rates of 16000 or at least 32000, then buffers of at most 100 ms, then 16000
                 * itself, then multiples of 16000, then the shorter buffer time, then the lower
                 * rate. For example, 48000 and 44100 with 40 ms buffers are both preferred and
                 * both small, so 48000 wins as a multiple of 16000.
                 */
                public int compare(SampleRateItem si) {
                    int sampleRateDiff = (sampleRate - si.sampleRate);
                    // True for 16000 and its larger multiples such as 32000 and 48000. For 44100,
                    // 44100 / 16000 * 16000 gives 32000, which does not match, so the result is
                    // false.
                    boolean is16_0 = sampleRate - 16000 >= 0 && sampleRate / 16000 * 16000 == sampleRate;
                    boolean is16_1 = si.sampleRate - 16000 >= 0 && si.sampleRate / 16000 * 16000 == si.sampleRate;

                    boolean preferredRate0 = sampleRate == 16000 || sampleRate >= 32000;
                    boolean preferredRate1 = si.sampleRate == 16000 || si.sampleRate >= 32000;
                    if (preferredRate0 && !preferredRate1) {
                        return -1;
                    } else if (!preferredRate0 && preferredRate1) {
                        return 1;
                    }

                    boolean small0 = bufTime <= 100;
                    boolean small1 = si.bufTime <= 100;
                    if (small0 && !small1) {
                        return -1;
                    } else if (!small0 && small1) {
                        return 1;
                    }
                    if (sampleRate == 16000) {
                        return -1;
                    } else if (si.sampleRate == 16000) {
                        return 1;
                    } else if (is16_0 && !is16_1) {
                        return -1;
                    } else if (!is16_0 && is16_1) {
                        return 1;
                    } else {
                        int timeDiff = bufTime - si.bufTime;
                        return timeDiff != 0 ? timeDiff : sampleRateDiff;
                    }
                }
            }

            // Sorted by the items' own compare, so the first element is the chosen rate. An item
            // that compares as 0 with one already present is not added.
            Set<SampleRateItem> sampleRateItems = new TreeSet<>(new Comparator<SampleRateItem>() {
                @Override
                public int compare(SampleRateItem si1, SampleRateItem si2) {
                    return si1.compare(si2);
                }
            });
            AudioDeviceInfo sysParams = session.getParams().getSysParams();
            if (sysParams != null) {
                // Sample rates supported by the device
                int[] deviceSampleRates = sysParams.getSampleRates();
                if (PRINT_LOG) {
                    Log.i(TAG, "Supported samplerates count " + deviceSampleRates.length);
                }
                if (deviceSampleRates.length > 0) {
                    for (int aSampleRate : deviceSampleRates) {
                        Log.i(TAG, "Supported samplerate: " + aSampleRate);
                    }
                    sampleRates = deviceSampleRates;
                }
            }
            if (sampleRates == null) {
                sampleRates = new int[]{48000, 44100, 32000, 22050, 16000, 11025, 8000};
            }
            for (int aSampleRate : sampleRates) {
                currentSampleRate = aSampleRate;
                // Each rate is probed with the chosen source; rates whose test recorder fails to
                // initialise are left out of the set.
                recorderBufSize = getRecorderBufSize(audioSource, currentSampleRate);
                if (recorderBufSize > 0) {
                    sampleRateItems.add(new SampleRateItem(currentSampleRate, recorderBufSize));
                }
            }
            // If no rate probed successfully, the set is empty and recorderBufSize still holds the
            // last probe's -1, so the method returns false.
            if (sampleRateItems.size() > 0) {
                SampleRateItem si = sampleRateItems.iterator().next();
                if (si != null) {
                    currentSampleRate = si.sampleRate;
                    recorderBufSize = si.bufSize;
                }
                if (PRINT_LOG) {
                    for (SampleRateItem sampleRateItem : sampleRateItems) {
                        Log.i(TAG, "Sample rate freq " + sampleRateItem.sampleRate + " buf size " + sampleRateItem.bufSize + " time " + sampleRateItem.bufTime);
                    }
                }
            }
        } else {
            // An explicit rate is probed on its own, with no fallback to other rates.
            currentSampleRate = sampleRate;
            recorderBufSize = getRecorderBufSize(audioSource, currentSampleRate);
        }
        if (recorderBufSize > 0) {
            // The buffer size in bytes is converted to a sample count by AudioSettings before it
            // is stored.
            session.setDevParams(currentSampleRate, AudioSettings.getSamplesCountFromBufferSize(recorderBufSize));
            return true;
        }
        return false;
    }

    /**
     * Returns the minimum buffer size only if an AudioRecord with this source actually initializes
     * with it. Otherwise, or on any exception, returns -1.
     */
    private static int getRecorderBufSize(int audioSource, int currentSampleRate) {
        try {
            int minSize = AudioRecord.getMinBufferSize(currentSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize reports failure as ERROR or ERROR_BAD_VALUE. Any size that is not
            // positive is also rejected before the test recorder is built.
            if (minSize != AudioRecord.ERROR && minSize != AudioRecord.ERROR_BAD_VALUE && minSize > 0) {
                AudioRecord recorder = new AudioRecord(audioSource, currentSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize);
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    minSize = -1;
                }
                // The test recorder is released whether or not it initialised.
                recorder.release();
                return minSize;
            }
        } catch (Exception e) {
        }
        return -1;
    }


    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    private enum RecordCommand {
        START_RECORD
    }

    public enum RecordState {
        IDLE,
        RECORDING,
        STOPPING
    }
}
