/*
 * Holds four process-wide flags, one each for hardware encoding and hardware decoding of VP8 and
 * of H264. Setters store a value and getters read it back; each flag reads false until it is set.
 */
package com.vc.hwlib.codec;

/**
 * Process-wide switches: which hardware video codecs the engine may use.
 */
public class CodecState {
    /**
     * volatile makes a value written on one thread visible to readers on any other thread without
     * locking; the four flags are independent, so no two of them change together atomically.
     */
    private static volatile boolean sHardwareVideoEncode_VP8;
    private static volatile boolean sHardwareVideoEncode_H264;
    private static volatile boolean sHardwareVideoDecode_VP8;
    private static volatile boolean sHardwareVideoDecode_H264;

    public static void setHardwareVideoEncode_VP8(boolean use) {
        sHardwareVideoEncode_VP8 = use;
    }

    public static void setHardwareVideoEncode_H264(boolean use) {
        sHardwareVideoEncode_H264 = use;
    }

    public static void setHardwareVideoDecode_VP8(boolean use) {
        sHardwareVideoDecode_VP8 = use;
    }

    public static void setHardwareVideoDecode_H264(boolean use) {
        sHardwareVideoDecode_H264 = use;
    }

    public static boolean isHardwareVideoEncode_VP8() {
        return sHardwareVideoEncode_VP8;
    }

    public static boolean isHardwareVideoEncode_H264() {
        return sHardwareVideoEncode_H264;
    }

    public static boolean isHardwareVideoDecode_VP8() {
        return sHardwareVideoDecode_VP8;
    }

    public static boolean isHardwareVideoDecode_H264() {
        return sHardwareVideoDecode_H264;
    }
}
