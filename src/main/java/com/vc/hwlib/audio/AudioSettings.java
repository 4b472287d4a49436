package com.vc.hwlib.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * Capture settings for one sample rate: mono, 16 bits a sample, read in blocks of BLOCK_MS.
 * At 16000 Hz a second is 32000 bytes and a block 320.
 */
public class AudioSettings {
    public static final int CHANNEL_NUMBER = 1;
    public static final int AUDIO_FORMAT_BITS_PER_SAMPLE = 16;
    private static final int BLOCK_MS = 10;
    private static final int SAMPLE_RATE_DEFAULT_RECORDER = 16000;

    public final int sampleRate;
    /**
     * One read block, the unit the engine receives.
     */
    public final int sampleSizeInBytes;
    /**
     * The AudioRecord buffer: at least AudioRecord.getMinBufferSize and at least four blocks.
     */
    public final int audioRecorderBufferSizeInBytes;

    private AudioSettings(int sampleRate) {
        this.sampleRate = sampleRate;
        sampleSizeInBytes = sampleRate * BLOCK_MS / 1000 * CHANNEL_NUMBER * AUDIO_FORMAT_BITS_PER_SAMPLE / 8;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecorderBufferSizeInBytes = Math.max(minSize, 4 * sampleSizeInBytes);
    }

    /**
     * A rate of 0 or less gives the default rate.
     */
    public static AudioSettings getSettingsForRate(int sampleRate) {
        return new AudioSettings(sampleRate > 0 ? sampleRate : SAMPLE_RATE_DEFAULT_RECORDER);
    }

    public static int getSampleRateDefaultRecorder() {
        return SAMPLE_RATE_DEFAULT_RECORDER;
    }

    public static int getSamplesCountFromBufferSize(int bytes) {
        return bytes / (CHANNEL_NUMBER * AUDIO_FORMAT_BITS_PER_SAMPLE / 8);
    }

    @Override
    public String toString() {
        return "rate " + sampleRate + " block " + sampleSizeInBytes + " buffer " + audioRecorderBufferSizeInBytes;
    }
}
